package app.keymanager;

import com.google.crypto.tink.internal.PrimitiveFactory;
import com.google.crypto.tink.shaded.protobuf.MessageLite;

import java.security.GeneralSecurityException;

/**
 * Names which primitive a key manager store builds for a key ({@link #kind}: 0 AES-CTR-HMAC AEAD,
 * 1 AES-CTR, 2 AES-EAX, 3 AES-GCM, 4 AES-GCM-SIV, 5 ChaCha20-Poly1305, 6 KMS AEAD, 7 KMS envelope,
 * 8 XChaCha20-Poly1305, 9 AES-SIV, 10 AES-CMAC, else HMAC). The store builds the primitive.
 */
public final class KeyPrimitiveFactory extends PrimitiveFactory<Object, MessageLite> {
    public final int kind;
    /** The primitive class (the library keeps it private). */
    public final Class a;

    public KeyPrimitiveFactory(Class primitiveClass, int kind) {
        super(primitiveClass);
        this.a = primitiveClass;
        this.kind = kind;
    }

    @Override
    public Object getPrimitive(MessageLite key) throws GeneralSecurityException {
        throw new GeneralSecurityException("a " + a.getSimpleName() + " of kind " + kind + " is built by its key store");
    }
}
