package app.listeners;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import app.chat.ChatBackgroundTask;

import java.util.HashSet;

import org.linphone.LinphoneService;

/**
 * Follows the app's started screens for LinphoneService. When the last one stops, the inactivity
 * check (ChatBackgroundTask type 3) is posted; if still no screen runs then, the app counts as in
 * the background and the default account stops registering (calls then come by push).
 */
public final class InactivityChecker implements Application.ActivityLifecycleCallbacks {
    /** Wait after the last screen stops before the check runs (ms). */
    private static final long CHECK_DELAY_MS = 2000L;

    private static InactivityChecker current;

    public final LinphoneService service;
    /** Screens started and not yet stopped (only those started after the service). */
    public int runningActivities;
    /** Set while the app is in use; cleared by the check once it finds the app idle. */
    public boolean active = true;
    private final HashSet<Activity> started = new HashSet<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ChatBackgroundTask pendingCheck;

    public InactivityChecker(LinphoneService service) {
        this.service = service;
        current = this;
    }

    /** Posts the check again if the app is still in use and no screen runs; cancels it otherwise. */
    public static void reschedule() {
        InactivityChecker checker = current;
        if (checker == null) {
            return;
        }
        checker.cancel();
        if (checker.runningActivities == 0 && checker.active) {
            checker.pendingCheck = new ChatBackgroundTask(checker);
            checker.handler.postDelayed(checker.pendingCheck, CHECK_DELAY_MS);
        }
    }

    /** Drops a pending check. */
    public void cancel() {
        if (pendingCheck != null) {
            handler.removeCallbacks(pendingCheck);
            pendingCheck = null;
        }
    }

    /** Stops checking (the service is going away). */
    public void release() {
        cancel();
        if (current == this) {
            current = null;
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (started.add(activity)) {
            runningActivities = started.size();
        }
        active = true;
        LinphoneService.applicationInForeground = true;
        LinphoneService.inForeground = true;
        cancel();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (started.remove(activity)) {
            runningActivities = started.size();
            if (runningActivities == 0) {
                reschedule();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // A screen destroyed without a stop (finish during onCreate) no longer counts.
        if (started.remove(activity)) {
            runningActivities = started.size();
            if (runningActivities == 0) {
                reschedule();
            }
        }
    }
}
