package domerror;

/** The DOM exception type TYPE_SECURITY_ERROR. */
public final class SecurityFailure extends DomFailure {
    public SecurityFailure() {
        super("androidx.credentials.TYPE_SECURITY_ERROR");
    }
}
