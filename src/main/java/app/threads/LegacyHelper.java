package app.threads;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.fragment.app.Fragment;

import app.calls.LoginRunnable;

/**
 * Background step of a login form (kind 2: the SSO enrolment form): checks that the device is
 * online, then runs the request (LoginRunnable 0), or shows the form's error (LoginRunnable 1),
 * on the main thread.
 */
public final class LegacyHelper extends Thread {
    public final int kind;
    public final Object target;

    public LegacyHelper(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        if (!(target instanceof Fragment)) {
            return;
        }
        Activity activity = ((Fragment) target).getActivity();
        if (activity == null) {
            return;
        }
        boolean online = false;
        try {
            ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            online = info != null && info.isConnected();
        } catch (Exception e) {
            online = false;
        }
        activity.runOnUiThread(new LoginRunnable(this, online ? 0 : 1));
    }
}
