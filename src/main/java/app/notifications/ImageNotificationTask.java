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
 * Listener for a notification image request that also carries imageUrl. As with NotificationTask,
 * only the failure path does work.
 */
public final class ImageNotificationTask implements ImageRequestListener {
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
    public final void onImageLoaded(Object resource, Object model, ImageTarget target, ImageDataSource dataSource, boolean isFirstResource) {
        // The loaded bitmap is cast and then not used.
        Bitmap bitmap = (Bitmap) resource;
    }

    @Override
    public final void onImageFailed() {
        // Failure queues task code 18 with this listener on the chat executor. It stays distinct
        // from code 17 used by NotificationTask.
        MyFirebaseMessagingService.chatExecutor.submit(new FragmentUiTask(18, this));
    }
}
