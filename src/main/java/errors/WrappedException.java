package errors;

/** Unchecked carrier of a checked exception. */
public class WrappedException extends RuntimeException {
    public WrappedException(Throwable cause) {
        super(cause);
    }

    public WrappedException(String message) {
        super(message);
    }
}
