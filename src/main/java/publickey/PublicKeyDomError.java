package publickey;

import domerror.DomFailure;

/**
 * A public-key credential error caused by a DOM exception.
 */
public final class PublicKeyDomError {
    public final DomFailure failure;
    public final String message;

    public PublicKeyDomError(DomFailure failure, String message) {
        this.failure = failure;
        this.message = message;
    }
}
