package domerror;

/** The DOM exception type TYPE_NOT_ALLOWED_ERROR. */
public final class NotAllowedFailure extends DomFailure {
    public NotAllowedFailure() {
        super("androidx.credentials.TYPE_NOT_ALLOWED_ERROR");
    }
}
