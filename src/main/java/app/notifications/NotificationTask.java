package app.notifications;

import android.content.Context;
import android.graphics.Bitmap;

import app.imagerequest.ImageRequestListener;
import app.imagesource.ImageDataSource;
import app.imagetarget.ImageTarget;
import app.settings.FragmentUiTask;

import com.lanralin.snapmobileandroid.utilities.services.MyFirebaseMessagingService;

import java.util.Map;

/**
 * Image listener whose success callback does no work. Only a failed load triggers anything.
 */
public final class NotificationTask implements ImageRequestListener {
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
    public final void onImageLoaded(Object resource, Object model, ImageTarget target, ImageDataSource dataSource, boolean isFirstResource) {
        // The loaded bitmap is cast and then not used.
        Bitmap bitmap = (Bitmap) resource;
    }

    @Override
    public final void onImageFailed() {
        // On failure, a task with code 17 that carries this listener is queued on the chat
        // executor rather than run inline.
        MyFirebaseMessagingService.chatExecutor.submit(new FragmentUiTask(17, this));
    }
}
