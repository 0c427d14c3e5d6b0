/*
 * Telecom ConnectionService for the app's self-managed account. When an incoming or outgoing call
 * is requested, it builds an AppConnection from the request's number, name and call id, sets it
 * ringing or dialling, and adds it to TelephonyConnectionManager, where other code finds it. While
 * the service exists, the static instance is set, a core listener watches calls, and a main-thread
 * handler runs a repeating connection log.
 */
package com.lanralin.snapmobileandroid.utilities.services;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telecom.Connection;
import android.telecom.ConnectionRequest;
import android.telecom.ConnectionService;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;

import com.lanralin.snapmobileandroid.objects.TelephonyConnectionManager;

import org.linphone.core.Core;

import app.listeners.LinphoneManager;
import app.notifications.ConnectionCallListener;
import logging.Logger2;

/**
 * Telecom connection service of the app's self-managed phone account: the push hands incoming
 * calls to Telecom, which asks this service for their connections.
 */
public class MyConnectionService extends ConnectionService {
    /**
     * Set in onCreate and cleared in onDestroy; isRunning, and so ConnectionUtils.isEnabled,
     * depends on it.
     */
    public static MyConnectionService instance;
    public static final TelephonyConnectionManager connectionManager = new TelephonyConnectionManager();

    /**
     * Main-looper handler, so onDestroy can drop every pending log run with a single call.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /** Logs the live connections every 10 s while calls exist (posted by the call listener). */
    public final Runnable repeatingLogRunnable = new Runnable() {
        @Override
        public void run() {
            Logger2.log("MyConnectionService", "Connections: " + getAllConnections().size()
                    + ", registered: " + TelephonyConnectionManager.getConnections().size());
            Core core = LinphoneManager.getCore();
            if (core != null && core.getCallsNb() > 0) {
                // Reposts itself only while the core reports calls; after the last call the loop
                // stops until it is posted again.
                handler.postDelayed(this, 10000L);
            }
        }
    };
    private ConnectionCallListener callListener;

    public static MyConnectionService getInstance() {
        return instance;
    }

    public static boolean isRunning() {
        return instance != null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Core core = LinphoneManager.getCore();
        // If the core does not exist yet, no listener is added and callListener stays null, which
        // onDestroy checks before removing it.
        if (core != null) {
            callListener = new ConnectionCallListener(this);
            core.addListener(callListener);
        }
        Logger2.log("MyConnectionService", "onCreate");
    }

    @Override
    public void onDestroy() {
        Core core = LinphoneManager.getCore();
        if (core != null && callListener != null) {
            core.removeListener(callListener);
        }
        // Drops the pending log runnable so it cannot run after the service is gone.
        handler.removeCallbacksAndMessages(null);
        instance = null;
        super.onDestroy();
    }

    /** True while a connection of this service is ringing, dialling, active or on hold. */
    public boolean isActive() {
        // Reads Telecom's own list of this service's connections, not the registry.
        for (Connection connection : getAllConnections()) {
            int state = connection.getState();
            if (state == Connection.STATE_RINGING || state == Connection.STATE_ACTIVE
                    || state == Connection.STATE_HOLDING || state == Connection.STATE_DIALING) {
                return true;
            }
        }
        return false;
    }

    /** Ends every connection of this service. */
    public void clearConnections() {
        for (AppConnection connection : TelephonyConnectionManager.getConnections()) {
            connection.selfDestroy();
        }
        TelephonyConnectionManager.clear();
    }

    /** Ends the connections still ringing (their notifications were withdrawn). */
    public void releaseConnection() {
        // NEW and INITIALIZING count too, so connections that never reached ringing are also
        // ended.
        for (AppConnection connection : TelephonyConnectionManager.getConnections()) {
            if (connection.getState() == Connection.STATE_RINGING || connection.getState() == Connection.STATE_NEW
                    || connection.getState() == Connection.STATE_INITIALIZING) {
                connection.selfDestroy();
            }
        }
    }

    @Override
    public Connection onCreateIncomingConnection(PhoneAccountHandle handle, ConnectionRequest request) {
        Bundle extras = request.getExtras() != null ? request.getExtras() : new Bundle();
        // Extras handed to addNewIncomingCall arrive nested under this key; when they are absent,
        // the top-level extras are read instead.
        Bundle callExtras = extras.getBundle(TelecomManager.EXTRA_INCOMING_CALL_EXTRAS);
        if (callExtras == null) {
            callExtras = extras;
        }
        String number = callExtras.getString("EXTRA_CALLER_NUMBER");
        if (number == null && request.getAddress() != null) {
            // Fallback to the request address, e.g. tel:5550102000 gives 5550102000.
            number = request.getAddress().getSchemeSpecificPart();
        }
        // The name defaults to the number; a null number becomes "" inside AppConnection.
        String callerName = callExtras.getString("EXTRA_CALLER_NAME", number);
        String callId = callExtras.getString("EXTRAS_CALL_ID", "");
        Logger2.log("MyConnectionService", "onCreateIncomingConnection " + number + " " + callId);
        AppConnection connection = new AppConnection(this, callId, number, callerName);
        connection.setInitialized();
        // For a self-managed connection, ringing is what makes Telecom call onShowIncomingCallUi.
        connection.setRinging();
        // Registered so that AppConnection lookups and ConnectionUtils.isEnabled can see it.
        TelephonyConnectionManager.addConnection(connection);
        return connection;
    }

    @Override
    public void onCreateIncomingConnectionFailed(PhoneAccountHandle handle, ConnectionRequest request) {
        Logger2.log("MyConnectionService", "onCreateIncomingConnectionFailed " + request);
    }

    @Override
    public Connection onCreateOutgoingConnection(PhoneAccountHandle handle, ConnectionRequest request) {
        Uri address = request.getAddress();
        String number = address != null ? address.getSchemeSpecificPart() : "";
        Bundle extras = request.getExtras() != null ? request.getExtras() : new Bundle();
        // An outgoing call shows its number as the name, and its call id comes only from the
        // top-level extras.
        AppConnection connection = new AppConnection(this, extras.getString("EXTRAS_CALL_ID", ""), number, number);
        connection.setInitialized();
        connection.setDialing();
        TelephonyConnectionManager.addConnection(connection);
        return connection;
    }
}
