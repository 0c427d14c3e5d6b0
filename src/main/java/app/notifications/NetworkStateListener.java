/*
 * Forwards network availability changes to the login screen as a boolean.
 */
package app.notifications;

import android.net.ConnectivityManager;
import android.net.Network;

import com.lanralin.snapmobileandroid.login.LoginActivity;

public final class NetworkStateListener extends ConnectivityManager.NetworkCallback {
    public final LoginActivity activity;
    /**
     * Set on the first lost network and never cleared here, so it stays true after connectivity
     * returns.
     */
    public boolean lost = false;

    public NetworkStateListener(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    @Override
    public final void onAvailable(Network network) {
        this.activity.onNetworkStateChanged(true);
    }

    @Override
    public final void onLost(Network network) {
        this.lost = true;
        this.activity.onNetworkStateChanged(false);
    }
}
