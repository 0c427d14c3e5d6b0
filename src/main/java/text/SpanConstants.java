package text;

/**
 * Shared lock for edits of styled text.
 */
public final class SpanConstants {
    public static final Object instanceLock = new Object();

    private SpanConstants() {
    }
}
