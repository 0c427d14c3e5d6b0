package com.lanralin.snapmobileandroid.objects;

import android.content.ComponentName;
import android.content.Context;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;

import com.lanralin.snapmobileandroid.MyApp;
import com.lanralin.snapmobileandroid.utilities.services.AppConnection;
import com.lanralin.snapmobileandroid.utilities.services.MyConnectionService;

import java.util.ArrayList;
import java.util.List;

import logging.Logger2;

/**
 * The Telecom connections of this app's calls. A connection is found by its call id, or by its
 * number when no call id is given; numbers match on their digits, so a SIP URI, a uid and a plain
 * number of the same line find the same connection.
 */
public final class TelephonyConnectionManager {

    private static final ArrayList<AppConnection> connections = new ArrayList<>();

    public static synchronized void addConnection(AppConnection connection) {
        connections.add(connection);
    }

    /** The connection of a call id (or, without one, of a number), or null. */
    public static synchronized AppConnection findCall(String callId, String number) {
        for (AppConnection connection : connections) {
            if (matches(connection, callId, number)) {
                return connection;
            }
        }
        return null;
    }

    /** Same as {@link #findCall}. */
    public static AppConnection getConnection(String callId, String number) {
        return findCall(callId, number);
    }

    /** Same as {@link #findCall}. */
    public static AppConnection getTelephonyConnectionForCallId(String callId, String number) {
        return findCall(callId, number);
    }

    /** Forgets every connection of a call id (or, without one, of a number). */
    public static synchronized void removeConnection(String callId, String number) {
        for (int i = connections.size() - 1; i >= 0; i--) {
            if (matches(connections.get(i), callId, number)) {
                connections.remove(i);
            }
        }
    }

    /** Same as {@link #removeConnection}. */
    public static void removeTelephonyConnectionForCallId(String callId, String number) {
        removeConnection(callId, number);
    }

    public static synchronized void remove(AppConnection connection) {
        connections.remove(connection);
    }

    public static synchronized List<AppConnection> getConnections() {
        return new ArrayList<>(connections);
    }

    public static synchronized void clear() {
        connections.clear();
    }

    /**
     * Removes this app's self-managed phone accounts from Telecom (on logout). owner is the
     * component asking, for the log.
     */
    public static void unregisterPhoneAccount(Class<?> owner) {
        Context context = MyConnectionService.instance != null ? MyConnectionService.instance : MyApp.instance;
        if (context == null) {
            return;
        }
        try {
            TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            ComponentName component = new ComponentName(context.getApplicationContext(), MyConnectionService.class);
            for (PhoneAccountHandle handle : telecomManager.getSelfManagedPhoneAccounts()) {
                if (component.equals(handle.getComponentName())) {
                    telecomManager.unregisterPhoneAccount(handle);
                }
            }
            Logger2.log("Telephony", "Phone accounts unregistered for " + owner.getSimpleName());
        } catch (Exception e) {
            Logger2.log("Telephony", "unregisterPhoneAccount: " + e.getMessage());
        }
    }

    private static boolean matches(AppConnection connection, String callId, String number) {
        if (callId != null && !callId.isEmpty() && connection.callId != null && !connection.callId.isEmpty()) {
            return callId.equals(connection.callId);
        }
        return sameNumber(connection.number, number);
    }

    /** True when both hold the same line: equal digits, or one ends with the other's last ten. */
    public static boolean sameNumber(String first, String second) {
        String a = digits(first);
        String b = digits(second);
        if (a.isEmpty() || b.isEmpty()) {
            return false;
        }
        if (a.equals(b)) {
            return true;
        }
        String shorter = a.length() < b.length() ? a : b;
        String longer = a.length() < b.length() ? b : a;
        return shorter.length() >= 10 && longer.endsWith(shorter);
    }

    /** The user part of a SIP URI (or the text) reduced to its digits. */
    private static String digits(String text) {
        if (text == null) {
            return "";
        }
        String user = text;
        if (user.startsWith("sip:")) {
            user = user.substring(4);
        }
        int at = user.indexOf('@');
        if (at >= 0) {
            user = user.substring(0, at);
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < user.length(); i++) {
            char c = user.charAt(i);
            if (c >= '0' && c <= '9') {
                builder.append(c);
            }
        }
        return builder.length() > 0 ? builder.toString() : user;
    }

    public TelephonyConnectionManager() {
    }
}
