package domerror;

/** The DOM exception type TYPE_NOT_SUPPORTED_ERROR. */
public final class NotSupportedFailure extends DomFailure {
    public NotSupportedFailure() {
        super("androidx.credentials.TYPE_NOT_SUPPORTED_ERROR");
    }
}
