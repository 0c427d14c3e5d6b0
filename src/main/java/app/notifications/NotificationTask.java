/*
 * Watches a Glide request for a chat notification image and reacts only on failure. On failure it
 * submits a FragmentUiTask tagged 17 to the shared chat executor, carrying this listener and so
 * its caller, thread, user, session and extras.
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

public final class NotificationTask implements RequestListener {
    public final String callerName;
    public final String callerId;
    public final String body;
    public final String threadId;
    public final String userId;
    public final Context context;
    public final String sessionName;
    public final Map<String, String> extras;

    public NotificationTask(Context context, String callerName, String callerId, String body, String threadId, String userId, String sessionName, Map<String, String> extras) {
        this.callerName = callerName;
        this.callerId = callerId;
        this.body = body;
        this.threadId = threadId;
        this.userId = userId;
        this.context = context;
        this.sessionName = sessionName;
        this.extras = extras;
    }

    @Override
    public final boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
        // The loaded bitmap is cast and then not used; the target receives it.
        Bitmap bitmap = (Bitmap) resource;
        // False leaves the event unconsumed, so the request's target still gets the resource.
        return false;
    }

    @Override
    public final boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
        // Submitted rather than run inline, so the work happens on the executor thread, not inside
        // Glide's callback.
        MyFirebaseMessagingService.chatExecutor.submit(new FragmentUiTask(17, this));
        // False lets the target also see the failure.
        return false;
    }
}
