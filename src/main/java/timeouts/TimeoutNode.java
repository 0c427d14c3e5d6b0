package timeouts;

/**
 * A node of the timeout watchdog's queue, ordered by deadline. The static head is the queue's
 * sentinel; the idle times say how long the watchdog waits on an empty queue.
 */
public final class TimeoutNode {
    public static final long idleTimeoutMillis = 60000L;
    public static final long idleTimeoutNanos = idleTimeoutMillis * 1000000L;
    public static TimeoutNode head;

    public TimeoutNode next;
    public long timeoutAt;
}
