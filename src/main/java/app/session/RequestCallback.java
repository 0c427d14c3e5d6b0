package app.session;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.lanralin.snapmobileandroid.login.LoginActivity;
import com.lanralin.snapmobileandroid.utilities.ErrorCallback;
import com.lanralin.snapmobileandroid.utilities.ResponseCallback;
import com.lanralin.snapmobileandroid.utilities.StringCallback;

import logging.Logger2;

import org.json.JSONArray;

/**
 * Logs the raw answer of a login step (type = step). For the device creation it also takes the
 * outcome: 5 created (the device set on the session is used and the login completes), 6 failed.
 */
public final class RequestCallback implements ResponseCallback, StringCallback, ErrorCallback {
    public final int type;

    public RequestCallback(int type) {
        this.type = type;
    }

    @Override
    public void onResponse(NetworkResponse response, int requestCode, Object extra) {
        Logger2.log("User", "login step " + type + " status " + (response == null ? -1 : response.statusCode));
    }

    @Override
    public void onResult(int requestCode, Object extra, String response) {
        if (type == 5) {
            Logger2.logInfo("User", "SIP device created");
            UserSession.handleSubscriberInfo(UserSession.instance, new JSONArray(), false);
        }
    }

    @Override
    public void onError(VolleyError error, int requestCode, Object extra) {
        Logger2.logError("User", "login step " + type + " failed: " + (error == null ? "" : error.getMessage()));
        if (type == 6 && LoginActivity.isActive()) {
            LoginActivity.instance.showLoginError(false, false);
        }
    }
}
