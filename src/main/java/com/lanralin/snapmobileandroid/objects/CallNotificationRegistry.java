package com.lanralin.snapmobileandroid.objects;

import java.util.HashMap;

/**
 * Calls that have an incoming-call notification up. Two maps are kept; each is known under several
 * names by its users (the names of one map are the same object):
 * calls by number/connection/uid to their call id, and call ids still waiting for the SIP INVITE.
 */
public final class CallNotificationRegistry {

    /** Call id of each ringing call, keyed by its number (or uid / connection key). */
    public static final HashMap<String, String> callIdsByNumber = new HashMap<>();
    public static final HashMap<String, String> pendingCalls = callIdsByNumber;
    public static final HashMap<String, String> callIdsByConnection = callIdsByNumber;
    public static final HashMap<String, String> incomingNotifications = callIdsByNumber;

    /** Call ids announced by push whose SIP call has not arrived yet (key: call id). */
    public static final HashMap<String, String> pendingCallIds = new HashMap<>();
    public static final HashMap<String, String> linkedCalls = pendingCallIds;
    public static final HashMap<String, String> callIds = pendingCallIds;
    public static final HashMap<String, String> callNumbers = pendingCallIds;

    /** Interval of the incoming-call notification poll (ms). */
    public static long pollIntervalMs = 2000L;

    private CallNotificationRegistry() {
    }
}
