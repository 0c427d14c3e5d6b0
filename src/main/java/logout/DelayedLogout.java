package logout;

import android.app.Activity;
import android.content.Intent;

import com.lanralin.snapmobileandroid.login.LoginActivity;

/**
 * Last step of a logout, posted a moment after the session was cleared (kind 1): the login
 * screen opens and the main screen closes.
 */
public final class DelayedLogout implements Runnable {
    public final int kind;
    public final Object target;

    public DelayedLogout(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        Activity activity = (Activity) target;
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("explicit_logout", kind == 1);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
