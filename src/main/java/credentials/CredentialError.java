package credentials;

/**
 * A credential request error: its type and message.
 */
public class CredentialError extends Exception {
    public final String type;

    public CredentialError(String type, String message) {
        super(message);
        this.type = type;
    }
}
