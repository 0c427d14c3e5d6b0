/*
 * Turns a DOM failure type, a message and an optional cause into a CredentialError carrying that
 * type.
 */
package exceptions;

import credentials.CredentialError;
import domerror.DomFailure;
import publickey.PublicKeyDomError;

/**
 * Builds the credential error of a DOM exception type.
 */
public final class DomExceptionFactory {
    private DomExceptionFactory() {
    }

    public static Object create(DomFailure failure, String message, PublicKeyDomError cause) {
        CredentialError error = new CredentialError(failure.type, message);
        // A cause is attached only when it carries a message, and it is rebuilt as a plain
        // Exception holding just that text.
        if (cause != null && cause.message != null) {
            error.initCause(new Exception(cause.message));
        }
        return error;
    }
}
