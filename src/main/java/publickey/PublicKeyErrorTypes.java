package publickey;

/**
 * Codes of the public-key credential errors.
 */
public final class PublicKeyErrorTypes {
    /** Code of a DOM exception error. */
    public static int code = 1;

    private PublicKeyErrorTypes() {
    }
}
