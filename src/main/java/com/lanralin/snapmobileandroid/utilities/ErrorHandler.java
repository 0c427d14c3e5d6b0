/*
 * Turns a Volley failure into session reactions: it prints the stack trace, tells the
 * ErrorCallback first, and then, if an HTTP reply arrived, lets the status pick the next step. A
 * 401 whose Warning header is exactly "Invalid Scope" calls v0() on LinphoneActivity.instance when
 * one exists, any other 401 refreshes tokens, 403 kicks to login and 404 refreshes the login. Any
 * other status does nothing more.
 */
package com.lanralin.snapmobileandroid.utilities;

import android.content.Context;

import java.util.Map;

import callbacks.RequestCallbacks;

import org.linphone.LinphoneActivity;

public final class ErrorHandler implements com.android.volley.Response.ErrorListener {

    public final ErrorCallback callback;
    public final int requestCode;
    public final Object extra;

    public final Context context;

    public ErrorHandler(RequestCallbacks requestCallbacks, int requestCode, Context context) {
        this.callback = requestCallbacks;
        this.requestCode = requestCode;
        // This constructor leaves extra null, so onError always receives null as its third
        // argument.
        this.extra = null;
        this.context = context;
    }

    @Override
    public final void onErrorResponse(com.android.volley.VolleyError volleyError) {
        volleyError.printStackTrace();
        this.callback.onError(volleyError, this.requestCode, this.extra);
        // networkResponse is null when no HTTP reply came back, as after a timeout or a lost
        // connection, so those failures reach only the callback.
        com.android.volley.NetworkResponse networkResponse = volleyError.networkResponse;
        if (networkResponse != null) {
            Context context = this.context;
            int statusCode = networkResponse.statusCode;
            if (statusCode != 401) {
                if (statusCode != 403) {
                    if (statusCode == 404) {
                        VolleyUtility.refreshLogin(context);
                    }
                } else {
                    VolleyUtility.kickToLogin(context);
                }
            } else {
                Map map = networkResponse.headers;
                // A missing or empty header map, or any other Warning value, is treated as an
                // ordinary expired token and leads to a refresh.
                if (map == null || map.isEmpty() || map.get("Warning") == null || !((String) map.get("Warning")).equals("Invalid Scope")) {
                    VolleyUtility.refreshTokens(context, true);
                } else {
                    LinphoneActivity linphoneActivity = LinphoneActivity.instance;
                    if (linphoneActivity == null) {
                        linphoneActivity = null;
                    }
                    if (linphoneActivity != null) linphoneActivity.v0();
                }
            }
        }
    }
}
