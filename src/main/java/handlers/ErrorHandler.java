package handlers;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

import logging.Logger2;

/**
 * Error listener of a token refresh (kind 8): the server refusing the refresh token (400, 401 or
 * 403) ends the session; other failures are only logged and the tokens kept.
 */
public final class ErrorHandler implements Response.ErrorListener {
    public final Context context;
    public final int kind;

    public ErrorHandler(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        NetworkResponse response = error == null ? null : error.networkResponse;
        int status = response == null ? -1 : response.statusCode;
        Logger2.logError("VolleyUtility", "token refresh failed (" + kind + "), status " + status);
        if (status == 400 || status == 401 || status == 403) {
            VolleyUtility.kickToLogin(context);
        }
    }
}
