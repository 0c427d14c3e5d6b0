package app.listeners;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Outcome of a logout step run by a play-services task: 1 Google sign-out, 2 push token deletion.
 * Both are only logged; the logout goes on either way.
 */
public final class LogoutCallback implements OnCompleteListener<Void> {
    public final Activity activity;
    public final int kind;

    public LogoutCallback(Activity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onComplete(Task<Void> task) {
        String step = kind == 1 ? "Google sign-out" : "push token deletion";
        if (task.isSuccessful()) {
            Log.i("Logout", step + " done");
        } else {
            Log.w("Logout", step + " failed: " + (task.getException() != null ? task.getException().getMessage() : ""));
        }
    }
}
