package domerror;

/** The DOM exception type TYPE_INVALID_STATE_ERROR. */
public final class InvalidStateFailure extends DomFailure {
    public InvalidStateFailure() {
        super("androidx.credentials.TYPE_INVALID_STATE_ERROR");
    }
}
