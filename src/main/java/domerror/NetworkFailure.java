package domerror;

/** The DOM exception type TYPE_NETWORK_ERROR. */
public final class NetworkFailure extends DomFailure {
    public NetworkFailure() {
        super("androidx.credentials.TYPE_NETWORK_ERROR");
    }
}
