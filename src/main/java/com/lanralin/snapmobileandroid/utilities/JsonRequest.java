/*
 * Sends a JSON body with Volley and parses the reply into a JSONObject, authorising with the token
 * passed in rather than the shared ApiClient token. parseNetworkResponse first reports the raw
 * response to the ResponseCallback, then applies the session handling used across these requests:
 * an "Invalid Scope" 401 goes to LinphoneActivity.instance, any other 401 refreshes tokens, 403
 * kicks to login and 404 refreshes login. It then decodes the body, and parse failures go to the
 * ErrorHandler passed in.
 */
package com.lanralin.snapmobileandroid.utilities;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import callbacks.RequestCallbacks;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.LinphoneActivity;

public final class JsonRequest extends JsonObjectRequest {

    public final HashMap params;

    public final String token;

    public final Context context;

    public final ResponseCallback callback;

    public final int requestCode;

    public final Object extra;

    public JsonRequest(String str, JSONObject jSONObject, Response.Listener<JSONObject> jsonResponseListener, ErrorHandler errorHandler, HashMap hashMap, String token, Context context, RequestCallbacks requestCallbacks, int requestCode) {
        // Volley's JsonObjectRequest sends a POST when the JSON body is non-null and a GET when it
        // is null.
        super(str, jSONObject, jsonResponseListener, errorHandler);
        this.params = hashMap;
        this.token = token;
        this.context = context;
        this.callback = requestCallbacks;
        this.requestCode = requestCode;
        // extra is only ever set to null here, so the callback's third argument is always null.
        this.extra = null;
    }

    @Override // r1.h_2
    public final HashMap getHeaders() {
        HashMap hashMap = new HashMap();
        // The token is concatenated as given, so a null token produces the header text "Bearer
        // null".
        hashMap.put("Authorization", "Bearer " + this.token);
        hashMap.put("User-Agent", VolleyUtility.buildUserAgent(this.context));
        hashMap.put("Accept", "*/*");
        hashMap.put("Content-Type", "application/json");
        return hashMap;
    }

    @Override // r1.h_2
    public final HashMap getParams() {
        return this.params;
    }

    @Override // r1.h_2
    public final Response<JSONObject> parseNetworkResponse(NetworkResponse networkResponse) {
        Object obj = this.extra;
        // The callback sees each response that reaches this method before status handling and
        // parsing, even one whose body later fails to parse as JSON.
        this.callback.onResponse(networkResponse, this.requestCode, obj);
        Map map = networkResponse.headers;
        Context context = this.context;
        int statusCode = networkResponse.statusCode;
        if (statusCode == 401) {
            if (map != null && !map.isEmpty() && map.get("Warning") != null && ((String) map.get("Warning")).equals("Invalid Scope")) {
                LinphoneActivity linphoneActivity = LinphoneActivity.instance;
                if (linphoneActivity != null) linphoneActivity.v0();
            } else {
                VolleyUtility.refreshTokens(context, true);
            }
        } else if (statusCode == 403) {
            VolleyUtility.kickToLogin(context);
        } else if (statusCode == 404) {
            VolleyUtility.refreshLogin(context);
        }
        try {
            // The body is decoded with the charset named in Content-Type, with UTF-8 as the
            // fallback; for example "application/json; charset=ISO-8859-1" decodes as Latin-1 and
            // a bare "application/json" as UTF-8.
            String str = new String(networkResponse.data, HttpHeaderParser.parseCharset(map, "utf-8"));
            // parseCacheHeaders builds Volley's cache entry from the response's caching headers,
            // so the parsed object can be stored alongside it.
            return Response.success(new JSONObject(str), HttpHeaderParser.parseCacheHeaders(networkResponse));
        } catch (UnsupportedEncodingException e) {
            // An unsupported charset name and malformed JSON both become a ParseError, which
            // Volley delivers to the ErrorHandler instead of the success listener.
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

}
