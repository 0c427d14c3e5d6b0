/*
 * Turns a loaded avatar into the local user's side of a messaging notification. The bitmap becomes
 * a circular icon on a Person named with the "you" string. A MessagingStyle message whose text is
 * groupId is appended to the list kept under the title in the shared notificationsBySession map.
 * The receiver then builds the notification with that person, the avatar and the contact's display
 * name.
 */
package app.notifications;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.IconCompat;

import androidx.core.app.NotificationCompat;
import androidx.core.app.Person;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import app.session.Contact;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.utilities.services.MyFirebaseMessagingService;
import com.lanralin.snapmobileandroid.utilities.services.NotificationReceiver;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public final class ReceiverImageTarget extends CustomTarget {
    public final NotificationReceiver receiver;
    public final String groupId;
    public final String title;
    public final String body;
    public final String tag;
    public final String channel;
    public final Contact contact;

    public ReceiverImageTarget(NotificationReceiver notificationReceiver, String groupId, String title, String body, String tag, String channel, Contact contact) {
        this.receiver = notificationReceiver;
        this.groupId = groupId;
        this.title = title;
        this.body = body;
        this.tag = tag;
        this.channel = channel;
        this.contact = contact;
    }

    @Override
    public final void onResourceReady(Object resource, Transition transition) {
        Bitmap bitmap = (Bitmap) resource;
        NotificationReceiver notificationReceiver = this.receiver;
        String string = notificationReceiver.context.getString(R.string.you);
        IconCompat icon = IconCompat.createWithBitmap(NotificationReceiver.toCircleBitmap(bitmap));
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
        // Messages accumulate per title across callbacks: the first message for a title creates
        // the list, later ones append, and put stores the same list back.
        ArrayList arrayList = (ArrayList) hashMap.get(title);
        if (arrayList == null) {
            arrayList = new ArrayList();
        }
        arrayList.add(message);
        hashMap.put(title, arrayList);
        // The current time in epoch milliseconds as a decimal string, read separately from the
        // message time, so the two can differ by a few milliseconds.
        String timestamp = "" + new Date().getTime();
        Bitmap circleBitmap = NotificationReceiver.toCircleBitmap(bitmap);
        String displayName = this.contact.getDisplayName(notificationReceiver.context);
        // The title is passed twice, and the final true is forwarded unchanged.
        notificationReceiver.buildNotification(this.title, timestamp, this.title, this.body, this.tag, this.channel, participant, circleBitmap, displayName, this.groupId, true);
    }

    @Override
    public final void onLoadCleared(Drawable drawable) {
    }
}
