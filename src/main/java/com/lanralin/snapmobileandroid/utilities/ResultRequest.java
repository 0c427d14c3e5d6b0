/*
 * Posts form parameters with the shared ApiClient token and passes the body to a
 * StringResponseListener. Each raw response is reported to a ResponseCallback with request code -1
 * and a null extra. Status handling matches ObjectRequest: an "Invalid Scope" 401 queues the
 * PendingRequest once in VolleyUtility.pendingRequests and calls v0() on LinphoneActivity.instance
 * if present. Any other 401 refreshes tokens, 403 kicks to login and 404 refreshes login.
 * parseNetworkError posts the same handling to the main thread for error replies, and the request
 * still fails.
 */
package com.lanralin.snapmobileandroid.utilities;

import android.os.Handler;
import android.os.Looper;
import android.content.Context;

import errors.ObjectErrorListener;
import com.lanralin.snapmobileandroid.objects.PendingRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import api.ApiClient;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.linphone.LinphoneActivity;

public final class ResultRequest extends StringRequest {

    public final HashMap params;

    public final Context context;

    public final ResponseCallback callback;

    public final PendingRequest pendingRequest;

    public ResultRequest(String str, StringResponseListener stringResponseListener, ObjectErrorListener mediaStore2, HashMap hashMap, Context context, ResponseCallback responseCallback, PendingRequest pendingRequest) {
        super(1, str, stringResponseListener, mediaStore2);
        this.params = hashMap;
        this.context = context;
        this.callback = responseCallback;
        this.pendingRequest = pendingRequest;
    }

    @Override // r1.j_2
    public final HashMap getHeaders() {
        HashMap hashMap = new HashMap();
        // The token is read when Volley builds headers, so a retry after a refresh carries the new
        // token.
        hashMap.put("Authorization", "Bearer " + ApiClient.accessToken);
        hashMap.put("User-Agent", VolleyUtility.buildUserAgent(this.context));
        hashMap.put("Accept", "*/*");
        return hashMap;
    }

    @Override // r1.j_2
    public final HashMap getParams() {
        return this.params;
    }

    @Override // r1.j_2
    public final Response<String> parseNetworkResponse(NetworkResponse networkResponse) {
        // This request has no request code or extra of its own, so the callback receives -1 and
        // null. It runs before any status handling.
        this.callback.onResponse(networkResponse, -1, null);
        Context context = this.context;
        int statusCode = networkResponse.statusCode;
        if (statusCode == 401) {
            Map map = networkResponse.headers;
            if (map != null && !map.isEmpty() && map.get("Warning") != null && ((String) map.get("Warning")).equals("Invalid Scope")) {
                ArrayList arrayList = VolleyUtility.pendingRequests;
                PendingRequest pendingRequest = this.pendingRequest;
                // Queued at most once, judged by equals, however many "Invalid Scope" replies
                // arrive for the same PendingRequest.
                if (!arrayList.contains(pendingRequest)) {
                    arrayList.add(pendingRequest);
                }
                LinphoneActivity linphoneActivity = LinphoneActivity.instance;
                if (linphoneActivity != null) linphoneActivity.v0();
                // The early return keeps an "Invalid Scope" 401 from also refreshing tokens below.
                return super.parseNetworkResponse(networkResponse);
            }
            VolleyUtility.refreshTokens(context, true);
        } else if (statusCode == 403) {
            VolleyUtility.kickToLogin(context);
        } else if (statusCode == 404) {
            VolleyUtility.refreshLogin(context);
        }
        return super.parseNetworkResponse(networkResponse);
    }

    /**
     * Volley passes error statuses here, not to parseNetworkResponse: their handling runs for them
     * too, on the main thread, since it changes the screens (refresh, logout).
     */
    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        NetworkResponse response = volleyError.networkResponse;
        // The posted call's parsed string is discarded. The returned error still reaches the
        // ObjectErrorListener as the request's failure.
        if (response != null) new Handler(Looper.getMainLooper()).post(() -> parseNetworkResponse(response));
        return volleyError;
    }
}
