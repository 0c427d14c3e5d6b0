package callbacks;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

/**
 * Outcome of a silent Google sign-in that was not ready at once: its id token is exchanged for
 * API tokens; without one the session ends.
 */
public final class SignInResultCallback implements OnCompleteListener {
    public final SharedPreferences preferences;
    public final Context context;

    public SignInResultCallback(SharedPreferences preferences, Context context) {
        this.preferences = preferences;
        this.context = context;
    }

    @Override
    public void onComplete(Task task) {
        if (task.isSuccessful() && task.getResult() instanceof GoogleSignInAccount) {
            String idToken = ((GoogleSignInAccount) task.getResult()).getIdToken();
            preferences.edit().putLong("accessedSSO", System.currentTimeMillis()).apply();
            if (VolleyUtility.instance == null) {
                VolleyUtility.instance = new VolleyUtility();
            }
            VolleyUtility.instance.exchangeGoogleToken(context, idToken);
        } else {
            VolleyUtility.kickToLogin(context);
        }
    }
}
