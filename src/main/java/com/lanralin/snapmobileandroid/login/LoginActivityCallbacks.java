/*
 * Runs the two-step server check behind the login screen. A type 0 instance parses a server lookup
 * reply, points ApiClient.baseUrl at the reported API host and starts LoginHelper.requestVersion.
 * That call registers type 2 for the version reply and type 3 for its failure. The version reply
 * is stored in LoginHelper.instance.version. A version reply, or a failure at either step, ends
 * the check with onServerCheckFinished on the activity when it is not null, passing success or
 * failure and the keepSignedIn flag given at construction.
 */
package com.lanralin.snapmobileandroid.login;

import api.ApiClient;

import com.lanralin.snapmobileandroid.utilities.ErrorCallback;
import com.lanralin.snapmobileandroid.utilities.StringCallback;

import logging.Logger2;

import org.json.JSONObject;

public final class LoginActivityCallbacks implements StringCallback, ErrorCallback {
    /**
     * Selects the branch in onResult and onError: 0 is the server lookup, 1 is a failure logged
     * under getLicenseTask, and other values are the version request.
     */
    public final int type;
    public final LoginActivity activity;
    public final boolean keepSignedIn;

    public LoginActivityCallbacks(LoginActivity loginActivity, boolean keepSignedIn, int type) {
        this.type = type;
        this.activity = loginActivity;
        this.keepSignedIn = keepSignedIn;
    }

    @Override
    public final void onResult(int i, Object obj, String str) {
        LoginActivity loginActivity = this.activity;
        boolean keepSignedIn = this.keepSignedIn;
        switch (this.type) {
            case 0:
                try {
                    ApiClient.baseUrl = "https://"
                            + new JSONObject(str).getJSONObject("server").getString("ns_api_hostname").replaceAll(" ", "");
                    LoginHelper.requestVersion(loginActivity, keepSignedIn);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (loginActivity != null) {
                        loginActivity.onServerCheckFinished(false, keepSignedIn);
                    }
                }
                return;
            default:
                try {
                    JSONObject response = new JSONObject(str);
                    // A reply without apiversion keeps the previous version, and
                    // LoginHelper.apiSupportsPsu treats a version that is still empty as
                    // supported.
                    if (response.has("apiversion")) {
                        LoginHelper.instance.version = response.getString("apiversion");
                    }
                    if (loginActivity != null) {
                        loginActivity.onServerCheckFinished(true, keepSignedIn);
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                    if (loginActivity != null) {
                        loginActivity.onServerCheckFinished(false, keepSignedIn);
                    }
                }
                return;
        }
    }

    @Override
    public final void onError(com.android.volley.VolleyError error, int i, Object obj) {
        switch (this.type) {
            case 1:
                Logger2.debug("LoginManager getLicenseTask", error != null ? error.getMessage() : "error null");
                if (this.activity != null) {
                    this.activity.onServerCheckFinished(false, this.keepSignedIn);
                    return;
                }
                return;
            default:
                LoginActivity loginActivity = this.activity;
                if (loginActivity != null) {
                    loginActivity.onServerCheckFinished(false, this.keepSignedIn);
                    return;
                }
                return;
        }
    }
}
