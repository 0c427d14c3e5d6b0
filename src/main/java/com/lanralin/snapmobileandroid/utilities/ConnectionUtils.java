package com.lanralin.snapmobileandroid.utilities;

import android.telecom.Connection;

import com.lanralin.snapmobileandroid.objects.TelephonyConnectionManager;
import com.lanralin.snapmobileandroid.utilities.services.MyConnectionService;

/**
 * Telecom helpers of the incoming-call screen.
 */
public final class ConnectionUtils {

    private ConnectionUtils() {
    }

    /** Makes a new connection ring (Telecom shows it as an incoming call); null is ignored. */
    public static void activate(Connection connection) {
        if (connection == null) {
            return;
        }
        int state = connection.getState();
        if (state == Connection.STATE_NEW || state == Connection.STATE_INITIALIZING) {
            connection.setInitialized();
            connection.setRinging();
        }
    }

    /** True while calls go through Telecom: its service runs and holds connections. */
    public static boolean isEnabled() {
        return MyConnectionService.isRunning() && !TelephonyConnectionManager.getConnections().isEmpty();
    }
}
