package domerror;

/** The DOM exception type TYPE_CONSTRAINT_ERROR. */
public final class ConstraintFailure extends DomFailure {
    public ConstraintFailure() {
        super("androidx.credentials.TYPE_CONSTRAINT_ERROR");
    }
}
