package app.history;

import android.content.Context;

import com.android.volley.VolleyError;
import com.lanralin.snapmobileandroid.utilities.ErrorCallback;

import app.session.UserSession;
import logging.Logger2;

/** The device read of the login failed (the user has no such device): the device is created. */
public final class CallHistoryProvider implements ErrorCallback {
    public final UserSession session;
    public final Context context;
    public final int type;

    public CallHistoryProvider(UserSession session, Context context, int type) {
        this.session = session;
        this.context = context;
        this.type = type;
    }

    @Override
    public void onError(VolleyError error, int requestCode, Object extra) {
        Logger2.logInfo("User", "device read failed (" + type + "), creating the device");
        UserSession.createUserDevice(session, context);
    }
}
