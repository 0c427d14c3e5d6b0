/*
 * Volley error callback for the silent Google sign-in token exchange: any failure logs the error
 * text and sends the user to the login screen through VolleyUtility.kickToLogin, using the stored
 * context.
 */
package com.lanralin.snapmobileandroid.utilities;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

import logging.Logger2;

/** The silent Google sign-in token exchange failed: the session ends and the login screen opens. */
public final class LoginErrorListener implements Response.ErrorListener {
    public final VolleyUtility owner;
    public final Context context;

    public LoginErrorListener(VolleyUtility owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // A null error still logs, with an empty message, so the redirect to login runs for every
        // error.
        Logger2.logError("VolleyUtility", "Google token exchange failed: " + (error == null ? "" : error.getMessage()));
        VolleyUtility.kickToLogin(context);
    }
}
