package z6;

/**
 * Send result of a closed channel; a is the cause it was closed with, or null.
 */
public final class i_2 {
    public final Throwable a;

    public i_2(Throwable cause) {
        this.a = cause;
    }
}
