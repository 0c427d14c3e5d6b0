/*
 * Builds and sends one message notification with the app logo as its avatar. The heading combines
 * the session key and the title. The circular logo comes from the application's resources. The
 * "session_name" value from extras is passed alongside the captured session name.
 */
package app.notifications;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.utilities.services.MyFirebaseMessagingService;

import app.text.StringFormatter;

import java.util.Map;

public final class NotificationFetchRunnable implements Runnable {
    public final String title;
    public final String sessionKey;
    public final String body;
    public final String tag;
    public final String channel;
    public final Context context;
    public final String userId;
    public final Map<String, String> extras;
    public final String sessionName;

    public NotificationFetchRunnable(Context context, String title, String sessionKey, String body, String tag, String channel, String userId, String sessionName, Map<String, String> extras) {
        this.title = title;
        this.sessionKey = sessionKey;
        this.body = body;
        this.tag = tag;
        this.channel = channel;
        this.context = context;
        this.userId = userId;
        this.extras = extras;
        this.sessionName = sessionName;
    }

    @Override
    public final void run() {
        String title = this.title;
        // Starts from the session key alone; a title of exactly " @ " leaves it so, while any
        // other title is combined through StringFormatter.concat(sessionKey, title), and title
        // must be non-null for equals.
        String heading = this.sessionKey;
        // The " @ " placeholder title is not combined with the session key
        if (!title.equals(" @ ")) {
            heading = StringFormatter.concat(heading, title);
        }
        // The logo is decoded and made circular on every run; nothing here caches it.
        Bitmap avatar = MyFirebaseMessagingService.makeCircularBitmap(BitmapFactory.decodeResource(this.context.getApplicationContext().getResources(), R.drawable.logo));
        Map<String, String> map = this.extras;
        // The extras map must be non-null; a missing key yields null, which is passed on
        // unchanged.
        String sessionNameExtra = (String) map.get("session_name");
        MyFirebaseMessagingService.sendMessageNotification(heading, this.body, this.tag, this.channel, avatar, this.userId, map, this.context, sessionNameExtra, this.sessionName);
    }
}
