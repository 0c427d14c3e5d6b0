package domerror;

/** The DOM exception type TYPE_UNKNOWN_ERROR. */
public final class UnspecifiedFailure extends DomFailure {
    public UnspecifiedFailure() {
        super("androidx.credentials.TYPE_UNKNOWN_ERROR");
    }
}
