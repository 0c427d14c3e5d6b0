/*
 * Receives an avatar bitmap from a Glide load and hands it, together with this target and the
 * text, tag, channel, session, user and extras it captured, to the shared chat executor as a
 * TaskRunnable tagged 16.
 */
package app.notifications;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import app.chat.TaskRunnable;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import com.lanralin.snapmobileandroid.utilities.services.MyFirebaseMessagingService;

import java.util.Map;

public final class AvatarImageTarget extends CustomTarget {
    public final String title;
    public final String body;
    public final String tag;
    public final String channel;
    public final String sessionName;
    public final String source;
    public final Map<String, String> extras;
    public final Context context;
    public final String userId;

    public AvatarImageTarget(Context context, String title, String body, String tag, String channel, String sessionName, String source, String userId, Map<String, String> extras) {
        this.title = title;
        this.body = body;
        this.tag = tag;
        this.channel = channel;
        this.sessionName = sessionName;
        this.source = source;
        this.extras = extras;
        this.context = context;
        this.userId = userId;
    }

    @Override
    public final void onResourceReady(Object resource, Transition transition) {
        // The cast assumes the request was made for a Bitmap; loading any other resource type
        // throws ClassCastException here.
        Bitmap bitmap = (Bitmap) resource;
        MyFirebaseMessagingService.chatExecutor.submit(new TaskRunnable(this, 16, bitmap));
    }

    @Override
    public final void onLoadCleared(Drawable drawable) {
    }
}
