package credentials;

/**
 * A credential error of a type the app does not know.
 */
public final class CustomCredentialError extends CredentialError {
    public CustomCredentialError(String message, String type) {
        super(type, message);
    }
}
