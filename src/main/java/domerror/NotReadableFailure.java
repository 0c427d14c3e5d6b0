package domerror;

/** The DOM exception type TYPE_NOT_READABLE_ERROR. */
public final class NotReadableFailure extends DomFailure {
    public NotReadableFailure() {
        super("androidx.credentials.TYPE_NOT_READABLE_ERROR");
    }
}
