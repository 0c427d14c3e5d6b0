package com.lanralin.snapmobileandroid.utilities;

import android.content.Context;

import java.util.HashMap;

import responses.MapResponseListener;
import session.ApiClient;

/**
 * Posts a caller-supplied parameter map with bearer, User-Agent and Accept headers.
 */
public final class MapRequest extends r1.j_2 {

    // 0 when created by VolleyUtility, 1 when a ResponseCallback is notified on every response
    public final int type;

    // The creating VolleyUtility for type 0, the ResponseCallback for type 1
    public final Object target;

    public final HashMap params;

    public final Context context;

    public MapRequest(VolleyUtility volleyUtility, String str, MapResponseListener mapResponseListener, com.google.gson.internal.e_2 errorListener, HashMap hashMap, Context context) {
        super(1, str, mapResponseListener, errorListener);
        this.type = 0;
        this.target = volleyUtility;
        this.params = hashMap;
        this.context = context;
    }

    /**
     * Both types send identical headers. The token is read when the map is built, not when the
     * request is created.
     */
    @Override // r1.j_2
    public final HashMap i() {
        String str;
        HashMap hashMap;
        String str2;
        int type = this.type;
        Context context = this.context;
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
    public final HashMap j() {
        return this.params;
    }

    /**
     * Type 1 notifies its ResponseCallback for every response, with request code -1 and null
     * extra, before the superclass handles it. Type 0 adds nothing.
     */
    @Override // r1.j_2
    public final q1.p_2 p(q1.j_2 networkResponse) {
        switch (this.type) {
            case 1:
                ((ResponseCallback) this.target).onResponse(networkResponse, -1, null);
                break;
        }
        return super.p(networkResponse);
    }

    /**
     * Sets type 1, so target must be a ResponseCallback for the cast in response handling to hold.
     */
    public MapRequest(String str, StringResponseListener stringResponseListener, com.google.gson.internal.f_2 errorListener, HashMap hashMap, Context context, ResponseCallback responseCallback) {
        super(1, str, stringResponseListener, errorListener);
        this.type = 1;
        this.params = hashMap;
        this.context = context;
        this.target = responseCallback;
    }
}
