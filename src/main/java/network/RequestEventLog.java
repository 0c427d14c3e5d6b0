package network;

import logging.Logger2;

/**
 * Optional log of request preparations: when enabled, each one is logged as it is made.
 */
public final class RequestEventLog {
    public static boolean enabled;
    public final long time;

    public RequestEventLog() {
        time = System.currentTimeMillis();
        Logger2.debug("RequestEventLog", "Request prepared at " + time);
    }
}
