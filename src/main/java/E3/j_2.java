package E3;

/**
 * Holds d, the marker a channel-backed VideoMeetingDao (kind 3) starts its counter with before any
 * value has been sent.
 */
public final class j_2 {
    public static final Object d = new Object();

    private j_2() {
    }
}
