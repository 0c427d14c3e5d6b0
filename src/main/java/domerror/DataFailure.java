package domerror;

/** The DOM exception type TYPE_DATA_ERROR. */
public final class DataFailure extends DomFailure {
    public DataFailure() {
        super("androidx.credentials.TYPE_DATA_ERROR");
    }
}
