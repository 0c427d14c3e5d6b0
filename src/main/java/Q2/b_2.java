package Q2;

/**
 * Thrown when a value is sent to a channel that was closed without a cause.
 */
public final class b_2 extends IllegalStateException {
    public b_2(String message) {
        super(message);
    }
}
