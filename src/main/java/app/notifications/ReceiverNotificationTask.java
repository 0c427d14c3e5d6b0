/*
 * Supplies the failure path for a Glide avatar request behind a messaging notification: on success
 * it does nothing and leaves the image to the target. On failure it builds the same local-user
 * notification from the receiver's default avatar. That path makes a circular icon and wraps it in
 * a Person named with the "you" string. It then appends a message with groupId as text to the
 * title's list in the shared notificationsBySession map and asks the receiver to build the
 * notification.
 */
package app.notifications;

import android.graphics.Bitmap;

import androidx.core.graphics.drawable.IconCompat;

import androidx.core.app.NotificationCompat;
import androidx.core.app.Person;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import app.session.Contact;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.utilities.services.MyFirebaseMessagingService;
import com.lanralin.snapmobileandroid.utilities.services.NotificationReceiver;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public final class ReceiverNotificationTask implements RequestListener {
    public final NotificationReceiver receiver;
    public final String groupId;
    public final String title;
    public final String body;
    public final String tag;
    public final String channel;
    public final Contact contact;

    public ReceiverNotificationTask(NotificationReceiver notificationReceiver, String groupId, String title, String body, String tag, String channel, Contact contact) {
        this.receiver = notificationReceiver;
        this.groupId = groupId;
        this.title = title;
        this.body = body;
        this.tag = tag;
        this.channel = channel;
        this.contact = contact;
    }

    @Override
    public final boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
        // The loaded bitmap is cast and then not used; the target receives it.
        Bitmap bitmap = (Bitmap) resource;
        // False leaves success handling to the request's target.
        return false;
    }

    @Override
    public final boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
        NotificationReceiver notificationReceiver = this.receiver;
        String string = notificationReceiver.context.getString(R.string.you);
        // loadDefaultAvatar is called twice, once here for the icon and once below for the image
        // passed to buildNotification.
        IconCompat icon = IconCompat.createWithBitmap(NotificationReceiver.toCircleBitmap(notificationReceiver.loadDefaultAvatar()));
        Person participant = new Person.Builder()
                .setName(string)
                .setIcon(icon)
                .setUri(null)
                .setKey(null)
                .setBot(false)
                .setImportant(true).build();
        long time = new Date().getTime();
        NotificationCompat.MessagingStyle.Message message = new NotificationCompat.MessagingStyle.Message(this.groupId, time, participant);
        HashMap hashMap = MyFirebaseMessagingService.notificationsBySession;
        String title = this.title;
        // A title seen for the first time starts a new list; otherwise the message joins earlier
        // ones for that title, which persist in the shared map after this call.
        ArrayList arrayList = (ArrayList) hashMap.get(title);
        if (arrayList == null) {
            arrayList = new ArrayList();
        }
        arrayList.add(message);
        hashMap.put(title, arrayList);
        String timestamp = "" + new Date().getTime();
        Bitmap circleBitmap = NotificationReceiver.toCircleBitmap(notificationReceiver.loadDefaultAvatar());
        String displayName = this.contact.getDisplayName(notificationReceiver.context);
        notificationReceiver.buildNotification(this.title, timestamp, this.title, this.body, this.tag, this.channel, participant, circleBitmap, displayName, this.groupId, true);
        // False means Glide still reports the failure to the target after the notification is
        // built.
        return false;
    }
}
