/*
 * Handles a failed login step by logging it, and it shows the login screen's error when that
 * screen is active.
 */
package app.session;

import com.android.volley.VolleyError;
import com.lanralin.snapmobileandroid.login.LoginActivity;
import com.lanralin.snapmobileandroid.utilities.ErrorCallback;

import logging.Logger2;

/**
 * Failure of a login step (0 token, 1 subscriber, 2 uiconfig, 3 submit): logged, and the login
 * screen shows its error.
 */
public final class LoginStepErrorCallback implements ErrorCallback {
    public final boolean isRefresh;
    public final int type;

    public LoginStepErrorCallback(boolean isRefresh, int type) {
        this.isRefresh = isRefresh;
        this.type = type;
    }

    @Override
    public void onError(VolleyError error, int requestCode, Object extra) {
        // Only the token step (type 0) with a non-null error records an access-token error.
        if (type == 0 && error != null) {
            UserSession.logAccessTokenError(UserSession.instance, error);
        }
        Logger2.logError("User", "login step " + type + " failed: " + (error == null ? "" : error.getMessage()));
        // The error is shown only while the login screen is active; isRefresh is passed through
        // unchanged.
        if (LoginActivity.isActive()) {
            LoginActivity.instance.showLoginError(isRefresh, false);
        }
    }
}
