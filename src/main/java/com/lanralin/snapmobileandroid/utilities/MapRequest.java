/*
 * Posts form parameters with Volley and returns the reply body as a string, authorising with the
 * shared ApiClient.accessToken read at the moment headers are built. The two constructors set type
 * and decide what target holds. Only type 1 reports each response that reaches parsing to its
 * ResponseCallback, with request code -1 and a null extra, before normal string decoding. Type 0
 * only parses.
 */
package com.lanralin.snapmobileandroid.utilities;

import android.content.Context;

import java.util.HashMap;

import api.ApiClient;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

public final class MapRequest extends StringRequest {

    // 0 when created by VolleyUtility, 1 when a ResponseCallback is notified on every response
    public final int type;

    // The creating VolleyUtility for type 0, the ResponseCallback for type 1
    public final Object target;

    public final HashMap params;

    public final Context context;

    public MapRequest(VolleyUtility volleyUtility, String str, Response.Listener<String> mapResponseListener, Response.ErrorListener errorListener, HashMap hashMap, Context context) {
        // Method 1 is Volley's POST, so getParams supplies the form-encoded body.
        super(1, str, mapResponseListener, errorListener);
        this.type = 0;
        this.target = volleyUtility;
        this.params = hashMap;
        this.context = context;
    }

    @Override // r1.j_2
    public final HashMap getHeaders() {
        String str;
        HashMap hashMap;
        String str2;
        int type = this.type;
        Context context = this.context;
        // Both branches send the same headers. ApiClient.accessToken is read on every call, so a
        // token refreshed between attempts is picked up by the next one.
        switch (type) {
            case 0:
                hashMap = new HashMap();
                str = "Bearer " + ApiClient.accessToken;
                hashMap.put("Authorization", str);
                str2 = VolleyUtility.buildUserAgent(context);
                hashMap.put("User-Agent", str2);
                hashMap.put("Accept", "*/*");
                return hashMap;
            default:
                hashMap = new HashMap();
                str = "Bearer " + ApiClient.accessToken;
                hashMap.put("Authorization", str);
                str2 = VolleyUtility.buildUserAgent(context);
                hashMap.put("User-Agent", str2);
                hashMap.put("Accept", "*/*");
                return hashMap;
        }
    }

    @Override // r1.j_2
    public final HashMap getParams() {
        return this.params;
    }

    @Override // r1.j_2
    public final Response<String> parseNetworkResponse(NetworkResponse networkResponse) {
        switch (this.type) {
            // The cast depends on the type 1 constructor having stored a ResponseCallback in
            // target. Type 0 must skip this step because target then holds a VolleyUtility.
            case 1:
                ((ResponseCallback) this.target).onResponse(networkResponse, -1, null);
                break;
        }
        // StringRequest decodes the body with the Content-Type charset, or Volley's default when
        // none is named, and hands the string to the listener.
        return super.parseNetworkResponse(networkResponse);
    }

    public MapRequest(String str, StringResponseListener stringResponseListener, Response.ErrorListener errorListener, HashMap hashMap, Context context, ResponseCallback responseCallback) {
        super(1, str, stringResponseListener, errorListener);
        this.type = 1;
        this.params = hashMap;
        this.context = context;
        this.target = responseCallback;
    }
}
