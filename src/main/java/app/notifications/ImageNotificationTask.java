/*
 * Listens to a Glide image request for a chat notification and acts only when loading fails. On
 * failure it submits a FragmentUiTask tagged 18 to the shared chat executor, and that task carries
 * this listener with its captured caller, thread, user, session, image URL and extras.
 */
package app.notifications;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import app.settings.FragmentUiTask;

import com.lanralin.snapmobileandroid.utilities.services.MyFirebaseMessagingService;

import java.util.Map;

public final class ImageNotificationTask implements RequestListener {
    public final String callerName;
    public final String callerId;
    public final String body;
    public final String threadId;
    public final String userId;
    public final Context context;
    public final String sessionName;
    public final Map<String, String> extras;
    public final String imageUrl;

    public ImageNotificationTask(Context context, String callerName, String callerId, String body, String threadId, String userId, String sessionName, String imageUrl, Map<String, String> extras) {
        this.callerName = callerName;
        this.callerId = callerId;
        this.body = body;
        this.threadId = threadId;
        this.userId = userId;
        this.context = context;
        this.sessionName = sessionName;
        this.extras = extras;
        this.imageUrl = imageUrl;
    }

    @Override
    public final boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
        // The loaded bitmap is cast and then not used; the target receives it.
        Bitmap bitmap = (Bitmap) resource;
        // Returning false tells Glide the event is not consumed, so the request's target still
        // receives the resource.
        return false;
    }

    @Override
    public final boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
        // The task runs on the executor thread, not inside Glide's failure callback.
        MyFirebaseMessagingService.chatExecutor.submit(new FragmentUiTask(18, this));
        // False lets Glide also pass the failure on to the target.
        return false;
    }
}
