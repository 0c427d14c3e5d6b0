/*
 * Serves as a Glide target for two kinds of notification image, chosen by which constructor built
 * it. In mode 0, from the first constructor, it expects a Bitmap and forwards it with this target
 * to the shared chat executor as a TaskRunnable tagged 15. In mode 1, from the second constructor,
 * it expects a Drawable. It saves that Drawable to a Uri and shows a chat bubble notification
 * using the stored bitmap as the sender image and a MIME type that marks animated images as GIF.
 */
package app.notifications;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import app.chat.TaskRunnable;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import com.lanralin.snapmobileandroid.utilities.services.MyFirebaseMessagingService;

import java.util.Map;

public final class NotificationImageLoader extends CustomTarget {
    public final String body;
    public final Context context;
    public final Map<String, String> extras;
    public final int mode;
    /**
     * Holds a String in mode 0 and a Bitmap in mode 1; only mode 1 reads it, casting it to Bitmap.
     */
    public final Object source;
    public final String channel;
    public final String sessionName;
    public final String tag;
    public final String title;

    public NotificationImageLoader(Context context, String title, String body, String tag, String channel, String sessionName, String source, Map<String, String> extras) {
        this.mode = 0;
        this.title = title;
        this.body = body;
        this.tag = tag;
        this.channel = channel;
        this.sessionName = sessionName;
        this.source = source;
        this.extras = extras;
        this.context = context;
    }

    @Override
    public final void onResourceReady(Object resource, Transition transition) {
        Map<String, String> map;
        Object source = this.source;
        Context context = this.context;
        // Any mode other than 0 takes the Drawable path, so the request type must match the
        // constructor used or the casts below throw ClassCastException.
        switch (this.mode) {
            case 0:
                Bitmap bitmap = (Bitmap) resource;
                MyFirebaseMessagingService.chatExecutor.submit(new TaskRunnable(this, 15, bitmap));
                return;
            default:
                Drawable drawable = (Drawable) resource;
                // Animatable drawables, such as animated GIFs decoded by Glide, are sent as
                // "image/gif"; all others get the generic "image/" type with the same kind of
                // saved Uri.
                if (drawable instanceof Animatable) {
                    Bitmap gifBitmap = (Bitmap) source;
                    Uri gifUri = MyFirebaseMessagingService.saveDrawableToUri(drawable, context);
                    map = this.extras;
                    MyFirebaseMessagingService.showChatBubbleNotification(this.title, this.body, this.tag, this.channel, gifBitmap, this.sessionName, map, "image/gif", gifUri, this.context);
                    return;
                }
                Bitmap imageBitmap = (Bitmap) source;
                Uri imageUri = MyFirebaseMessagingService.saveDrawableToUri(drawable, context);
                map = this.extras;
                MyFirebaseMessagingService.showChatBubbleNotification(this.title, this.body, this.tag, this.channel, imageBitmap, this.sessionName, map, "image/", imageUri, this.context);
                return;
        }
    }

    @Override
    public final void onLoadCleared(Drawable drawable) {
    }

    public NotificationImageLoader(String title, String body, String tag, String channel, Bitmap bitmap, String sessionName, Map<String, String> extras, Context context) {
        this.mode = 1;
        this.title = title;
        this.body = body;
        this.tag = tag;
        this.channel = channel;
        this.source = bitmap;
        this.sessionName = sessionName;
        this.extras = extras;
        this.context = context;
    }
}
