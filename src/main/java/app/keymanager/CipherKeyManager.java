/*
 * Turns an AES-CTR key message into a Tink AesCtrJceCipher when built with kind 1. Any other kind
 * or key type gets a GeneralSecurityException naming the requested primitive class.
 */
package app.keymanager;

import com.google.crypto.tink.proto.AesCtrKey;
import com.google.crypto.tink.shaded.protobuf.MessageLite;
import com.google.crypto.tink.subtle.AesCtrJceCipher;

import java.security.GeneralSecurityException;

/** Builds the cipher of an unauthenticated key (kind 1: AES-CTR). */
public final class CipherKeyManager {
    public final int kind;

    public CipherKeyManager(int kind) {
        this.kind = kind;
    }

    public Object getPrimitive(MessageLite key, Class<?> primitiveClass) throws GeneralSecurityException {
        if (kind == 1 && key instanceof AesCtrKey) {
            AesCtrKey ctrKey = (AesCtrKey) key;
            // The raw key bytes and the IV size from the key's params set up the cipher.
            return new AesCtrJceCipher(ctrKey.getKeyValue().toByteArray(), ctrKey.getParams().getIvSize());
        }
        throw new GeneralSecurityException("unsupported key for " + primitiveClass.getSimpleName());
    }
}
