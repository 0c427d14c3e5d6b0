package androidx.work.impl.background.systemalarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The app's BatteryNotLowProxy component (WorkManager's library is not part of this build): a receiver that
 * ConstraintProxyUpdateReceiver turns on while background jobs wait for its constraint.
 */
public class ConstraintProxy$BatteryNotLowProxy extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        app.worklog.WorkLogger.get().debug(ConstraintProxyUpdateReceiver.a, "constraint changed: " + intent.getAction());
    }
}
