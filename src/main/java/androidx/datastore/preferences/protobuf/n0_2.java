package androidx.datastore.preferences.protobuf;

/** Thrown when a component asks for a dependency it did not declare. */
public class n0_2 extends RuntimeException {
    public n0_2(String message) {
        super(message);
    }
}
