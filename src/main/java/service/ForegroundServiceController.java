package service;

import android.app.Notification;
import android.app.Service;
import android.util.Log;

import org.linphone.LinphoneService;

/**
 * Puts LinphoneService in and out of the foreground with a call notification (used when the
 * separate service notification is turned off).
 */
public final class ForegroundServiceController {
    /** Id of the notification the service is in the foreground with; 0 when it is not. */
    public static int foregroundId;

    private ForegroundServiceController() {
    }

    /** Brings LinphoneService to the foreground with this notification (nothing if it is not running). */
    public static void startForeground(int id, Notification notification) {
        LinphoneService service = LinphoneService.instance;
        if (service == null) {
            Log.w("ForegroundService", "LinphoneService not running, notification " + id + " stays a plain notification");
            foregroundId = 0;
            return;
        }
        foregroundId = id;
        service.startForeground(id, notification);
    }

    /**
     * Takes LinphoneService out of the foreground and removes its notification. Throws
     * IllegalStateException when the service does not exist.
     */
    public static void stopService() {
        LinphoneService service = LinphoneService.instance;
        if (service == null) {
            throw new IllegalStateException("LinphoneService not instantiated");
        }
        service.stopForeground(Service.STOP_FOREGROUND_REMOVE);
        foregroundId = 0;
    }
}
