package app.notifications;

import android.graphics.Bitmap;

import androidx.core.graphics.drawable.IconCompat;

import app.compat.ChatMessage;
import app.compat.ChatParticipant;
import app.imagerequest.ImageRequestListener;
import app.imagesource.ImageDataSource;
import app.imagetarget.ImageTarget;
import app.session.Contact;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.utilities.services.MyFirebaseMessagingService;
import com.lanralin.snapmobileandroid.utilities.services.NotificationReceiver;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Listener counterpart of ReceiverImageTarget. Success does nothing, and failure builds the same
 * notification with the default avatar instead.
 */
public final class ReceiverNotificationTask implements ImageRequestListener {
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
    public final void onImageLoaded(Object resource, Object model, ImageTarget target, ImageDataSource dataSource, boolean isFirstResource) {
        // The loaded bitmap is cast and then not used.
        Bitmap bitmap = (Bitmap) resource;
    }

    @Override
    public final void onImageFailed() {
        NotificationReceiver notificationReceiver = this.receiver;
        String string = notificationReceiver.context.getString(R.string.you);
        // The default avatar is loaded twice, once here for the participant icon and once for the
        // notification bitmap.
        IconCompat icon = IconCompat.a(NotificationReceiver.toCircleBitmap(notificationReceiver.loadDefaultAvatar()));
        ChatParticipant participant = new ChatParticipant();
        participant.name = string;
        participant.icon = icon;
        participant.uri = null;
        participant.key = null;
        participant.isBot = false;
        participant.isImportant = true;
        long time = new Date().getTime();
        ChatMessage message = new ChatMessage(this.groupId, time, participant);
        // Messages are grouped by title in the shared notificationsBySession map. A missing list
        // is created on first use, and one message is appended per failure.
        HashMap hashMap = MyFirebaseMessagingService.notificationsBySession;
        String title = this.title;
        ArrayList arrayList = (ArrayList) hashMap.get(title);
        if (arrayList == null) {
            arrayList = new ArrayList();
        }
        arrayList.add(message);
        hashMap.put(title, arrayList);
        // The timestamp is the current time in milliseconds as a decimal string.
        String timestamp = "" + new Date().getTime();
        Bitmap circleBitmap = NotificationReceiver.toCircleBitmap(notificationReceiver.loadDefaultAvatar());
        String displayName = this.contact.getDisplayName(notificationReceiver.context);
        // The title is passed both as the first and as the third argument, as in
        // ReceiverImageTarget.
        notificationReceiver.buildNotification(this.title, timestamp, this.title, this.body, this.tag, this.channel, participant, circleBitmap, displayName, this.groupId, true);
    }
}
