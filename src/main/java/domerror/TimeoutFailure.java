package domerror;

/** The DOM exception type TYPE_TIMEOUT_ERROR. */
public final class TimeoutFailure extends DomFailure {
    public TimeoutFailure() {
        super("androidx.credentials.TYPE_TIMEOUT_ERROR");
    }
}
