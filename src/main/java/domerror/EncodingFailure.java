package domerror;

/** The DOM exception type TYPE_ENCODING_ERROR. */
public final class EncodingFailure extends DomFailure {
    public EncodingFailure() {
        super("androidx.credentials.TYPE_ENCODING_ERROR");
    }
}
