/*
 * Posts form parameters with the shared ApiClient token and delivers the reply body as a string
 * through a CallbackListener. A ResponseCallback sees every raw response, tagged with requestCode
 * and extra, before the status is handled. A 401 whose Warning header is "Invalid Scope" queues
 * this request's PendingRequest in VolleyUtility.pendingRequests and calls v0() on
 * LinphoneActivity.instance if present. Other 401s refresh tokens, 403 kicks to login and 404
 * refreshes login. parseNetworkError replays this handling on the main thread for error replies.
 */
package com.lanralin.snapmobileandroid.utilities;

import android.os.Handler;
import android.os.Looper;
import android.content.Context;

import com.lanralin.snapmobileandroid.objects.PendingRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import errors.ObjectErrorListener;
import api.ApiClient;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.linphone.LinphoneActivity;

public final class ObjectRequest extends StringRequest {

    public final HashMap params;

    public final Context context;

    public final ResponseCallback callback;

    public final int requestCode;

    public final Object extra;

    /**
     * It is declared as Object, but the constructor only accepts a PendingRequest, so the cast
     * back when queueing holds.
     */
    public final Object pendingRequest;

    public ObjectRequest(String str, CallbackListener callbackListener, ObjectErrorListener objectErrorListener, HashMap hashMap, Context context, ResponseCallback responseCallback, int requestCode, Object obj, PendingRequest pendingRequest) {
        super(1, str, callbackListener, objectErrorListener);
        this.params = hashMap;
        this.context = context;
        this.callback = responseCallback;
        this.requestCode = requestCode;
        this.extra = obj;
        this.pendingRequest = pendingRequest;
    }

    @Override // r1.j_2
    public final HashMap getHeaders() {
        HashMap hashMap = new HashMap();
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
        // The callback runs before any status handling, so it also hears of responses that go on
        // to trigger a refresh or a logout.
        this.callback.onResponse(networkResponse, this.requestCode, this.extra);
        Context context = this.context;
        int statusCode = networkResponse.statusCode;
        if (statusCode == 401) {
            Map map = networkResponse.headers;
            if (map != null && !map.isEmpty() && map.get("Warning") != null && ((String) map.get("Warning")).equals("Invalid Scope")) {
                ArrayList arrayList = VolleyUtility.pendingRequests;
                PendingRequest pendingRequest = (PendingRequest) this.pendingRequest;
                // The contains check, based on equals, keeps a single entry per PendingRequest, so
                // a request that fails repeatedly with "Invalid Scope" is queued only once.
                if (!arrayList.contains(pendingRequest)) {
                    arrayList.add(pendingRequest);
                }
                LinphoneActivity linphoneActivity = LinphoneActivity.instance;
                if (linphoneActivity != null) linphoneActivity.v0();
                // Returning here skips the token refresh below, so an "Invalid Scope" 401 never
                // both queues the request and refreshes tokens.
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
        // The string result of the posted call is discarded. Returning the original error still
        // makes Volley deliver the failure to the ObjectErrorListener.
        if (response != null) new Handler(Looper.getMainLooper()).post(() -> parseNetworkResponse(response));
        return volleyError;
    }
}
