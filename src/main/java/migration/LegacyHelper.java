package migration;

import android.util.Log;

import org.linphone.LinphoneLauncherActivity;
import org.linphone.LinphoneService;

/**
 * Started by the launcher while LinphoneService is not ready: waits until it is, then runs the
 * launcher's routeToNextScreen() on the launcher's handler (main thread).
 */
public final class LegacyHelper extends Thread {
    /** Pause between two looks at the service (ms). */
    private static final long POLL_MS = 30L;

    private final LinphoneLauncherActivity launcher;

    public LegacyHelper(LinphoneLauncherActivity launcher) {
        super("ServiceWaitThread");
        this.launcher = launcher;
    }

    @Override
    public void run() {
        while (!LinphoneService.isReady()) {
            try {
                sleep(POLL_MS);
            } catch (InterruptedException e) {
                Log.w("LegacyHelper", "Interrupted while waiting for LinphoneService");
                return;
            }
        }
        LinphoneLauncherActivity target = LinphoneLauncherActivity.instance != null ? LinphoneLauncherActivity.instance : launcher;
        target.handler.post(target::routeToNextScreen);
    }
}
