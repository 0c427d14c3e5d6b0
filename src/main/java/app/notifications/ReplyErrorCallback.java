package app.notifications;

import android.os.Bundle;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.utilities.ErrorCallback;
import com.lanralin.snapmobileandroid.utilities.services.NotificationReceiver;

import logging.Logger2;

/**
 * Error callback of a reply sent from a message notification: receiver is the broadcast receiver
 * that sent it, extras the notification's extras and text the reply. The user is told the reply
 * did not go out.
 */
public final class ReplyErrorCallback implements ErrorCallback {
    public NotificationReceiver receiver;
    public Bundle extras;
    public String text;

    @Override
    public final void onError(VolleyError volleyError, int requestCode, Object extra) {
        String sessionId = extras != null ? extras.getString("notification_session_id") : null;
        Logger2.warn("NotificationReceiver", "Reply \"" + text + "\" to session " + sessionId + " failed: "
                + (volleyError != null ? volleyError.getMessage() : null));
        if (receiver != null && receiver.context != null) {
            Toast.makeText(receiver.context, R.string.message_not_sent, Toast.LENGTH_SHORT).show();
        }
    }
}
