package domerror;

/**
 * A DOM exception type of a credential request (type is its name).
 */
public class DomFailure {
    public final String type;

    public DomFailure() {
        this("androidx.credentials.TYPE_ABORT_ERROR");
    }

    public DomFailure(String type) {
        this.type = type;
    }
}
