/*
 * Serves three unrelated roles chosen by the constructor, and each role reads the untyped host,
 * state and cache fields as its own types. The Database role pools statements: acquireStatement
 * hands one lazily built shared statement to one caller at a time, guarded by an AtomicBoolean,
 * and compiles a fresh statement for anyone else, while releaseStatement frees the shared one. The
 * Context role caches menu-item wrappers in a HashMap that wrapMenuItem creates on first use. The
 * Class-and-factories role keeps an unmodifiable map from primitive class to factory, and
 * getPrimitive uses it to build Tink primitives from key protos. A method only works on a store
 * built by its own role's constructor, because its casts of the shared fields fail otherwise.
 */
package app.support;

import android.content.Context;
import android.view.MenuItem;

import java.util.Map;
import app.core.SwitchFunction;
import com.google.crypto.tink.KmsClients;
import com.google.crypto.tink.Mac;
import app.db.SupportStatement;
import app.keymanager.CipherKeyManager;
import com.google.crypto.tink.aead.KmsEnvelopeAead;
import com.google.crypto.tink.proto.KeyTemplate;
import app.keymanager.KeyPrimitiveFactory;
import com.google.crypto.tink.proto.ChaCha20Poly1305Key;
import com.google.crypto.tink.proto.AesCtrHmacAeadKey;
import com.google.crypto.tink.proto.AesCmacKey;
import com.google.crypto.tink.proto.AesCtrKey;
import com.google.crypto.tink.proto.AesEaxKey;
import com.google.crypto.tink.proto.KmsEnvelopeAeadKey;
import com.google.crypto.tink.proto.AesGcmKey;
import com.google.crypto.tink.proto.AesGcmSivKey;
import com.google.crypto.tink.proto.HashType;
import com.google.crypto.tink.proto.HmacKey;
import com.google.crypto.tink.proto.KmsAeadKey;
import com.google.crypto.tink.proto.AesSivKey;
import com.google.crypto.tink.proto.XChaCha20Poly1305Key;
import com.google.crypto.tink.Aead;
import com.google.crypto.tink.integration.android.AndroidKeystoreKmsClient;
import common.LazyValue;
import common.SynchronizedLazy;
import com.google.crypto.tink.mac.HmacKeyManager;
import androidx.core.internal.view.SupportMenuItem;
import com.google.crypto.tink.subtle.ChaCha20Poly1305;
import com.google.crypto.tink.subtle.XChaCha20Poly1305;
import com.google.crypto.tink.subtle.PrfAesCmac;
import com.google.crypto.tink.subtle.AesCtrJceCipher;
import com.google.crypto.tink.subtle.AesEaxJce;
import com.google.crypto.tink.subtle.EncryptThenAuthenticate;
import com.google.crypto.tink.subtle.AesGcmJce;
import com.google.crypto.tink.subtle.PrfHmacJce;
import com.google.crypto.tink.subtle.IndCpaCipher;
import com.google.crypto.tink.subtle.PrfMac;
import com.google.crypto.tink.subtle.AesSiv;
import com.google.crypto.tink.aead.subtle.AesGcmSiv;
import app.storage.Database;
import logging.Logger2;

import com.google.crypto.tink.internal.PrimitiveFactory;
import com.google.crypto.tink.shaded.protobuf.ByteString;
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;

import java.lang.reflect.Array;
import java.security.GeneralSecurityException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.spec.SecretKeySpec;

public abstract class AbstractStore {

    /**
     * The Database, Context or Class passed to the constructor, depending on the role.
     */
    public Object host;
    /**
     * An AtomicBoolean in-use flag for the shared statement, a HashMap of menu wrappers, or the
     * unmodifiable factory map.
     */
    public Object state;
    /**
     * A lazy holder for the shared statement, or the key of the first factory (Void.class when no
     * factories were given).
     */
    public Object cache;

    public int getVersion() {
        return 1;
    }

    /**
     * Leaves every field null, so only code that creates its own state, such as wrapMenuItem, can
     * run on such an instance.
     */
    public AbstractStore() {
    }

    public AbstractStore(Database database) {
        Logger2.checkNotNull(database, "database");
        this.host = database;
        // The flag starts false, so the first acquireStatement call receives the shared statement.
        this.state = new AtomicBoolean(false);
        SwitchFunction function = new SwitchFunction(5, this);
        // The shared statement is not built here; it is reached later through the lazy holder's
        // getValue.
        this.cache = new SynchronizedLazy(function);
    }

    /**
     * The state map stays null until wrapMenuItem first needs it.
     */
    public AbstractStore(Context context) {
        this.host = context;
    }

    public AbstractStore(Class cls, KeyPrimitiveFactory... factories) {
        this.host = cls;
        HashMap hashMap = new HashMap();
        for (KeyPrimitiveFactory factory : factories) {
            // Two factories under the same key are rejected, so every lookup in getPrimitive
            // matches exactly one factory; for example, passing the same factory twice throws
            // here.
            if (hashMap.containsKey(factory.a)) {
                throw new IllegalArgumentException("KeyTypeManager constructed with duplicate factories for primitive " + factory.a.getCanonicalName());
            }
            hashMap.put(factory.a, factory);
        }
        // With an empty varargs array, cache becomes Void.class instead of a factory key.
        if (factories.length > 0) {
            cache = factories[0].a;
        } else {
            cache = Void.class;
        }
        // The unmodifiable view keeps the lookup table from changing through state after
        // construction.
        state = Collections.unmodifiableMap(hashMap);
    }

    /**
     * Compares a set with any object the way Set.equals does: two sets are equal when they have
     * the same size and one contains all of the other. For example, {1,2} against {2,1} gives
     * true, and {1,2} against {1,2,3} fails on size.
     */
    public static boolean equalsSet(Set set, Object object) {
        boolean result = true;
        if (set == object) {
            return true;
        }
        if (object instanceof Set) {
            Set other = (Set) object;
            try {
                if (set.size() != other.size() || !set.containsAll(other)) {
                    result = false;
                }
                return result;
            } catch (NullPointerException | ClassCastException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Removes every map entry whose key is not in the collection and reports whether anything was
     * removed. For example, map {a,b,c} with collection [a] drops b and c and returns true, and an
     * empty collection clears the map.
     */
    public static boolean retainKeys(Map map, Collection collection) {
        int size = map.size();
        Iterator it = map.keySet().iterator();
        while (it.hasNext()) {
            if (!collection.contains(it.next())) {
                // Removing through the keySet iterator deletes the entry from the backing map
                // without a ConcurrentModificationException.
                it.remove();
            }
        }
        return size != map.size();
    }

    /**
     * The caller must hand the statement back through releaseStatement so the shared one can be
     * reused.
     */
    public final SupportStatement acquireStatement() {
        ((Database) this.host).checkThread();
        // compareAndSet lets exactly one caller claim the shared statement; while it is taken,
        // each other caller gets a newly compiled statement of its own.
        if (((AtomicBoolean) this.state).compareAndSet(false, true)) {
            return (SupportStatement) ((LazyValue) this.cache).getValue();
        }
        return compileStatement();
    }

    /**
     * The hooks below are filled in per role; getSql feeds compileStatement, and getColumnCount
     * with getColumnValue feed fillArgs.
     */
    public abstract Map createSchema();

    public abstract void reset();

    public abstract KeyTemplate getParams();

    public abstract KeyTemplate getKeyFormat();

    public abstract String getTableName();

    public abstract int getColumnCount();

    /**
     * The index is the column position from 0 to getColumnCount() minus 1, and the offset is the
     * rowOffset passed through fillArgs unchanged.
     */
    public abstract Object getColumnValue(int index, int offset);

    public abstract String getSql();

    public abstract void setValue(Object key, Object value);

    public abstract com.google.crypto.tink.shaded.protobuf.MessageLite parseKey(ByteString data) throws InvalidProtocolBufferException;

    public abstract void validateKey(com.google.crypto.tink.shaded.protobuf.MessageLite keyFormat) throws GeneralSecurityException;

    public abstract int indexOfValue(Object value);

    public abstract int lastIndexOfValue(Object value);

    public abstract void removeAt(int i);

    public abstract Object replaceAt(int i, Object value);

    public final void releaseStatement(SupportStatement stmt) {
        Logger2.checkNotNull(stmt, "statement");
        // The flag is cleared only when the shared statement comes back; a statement from
        // compileStatement leaves it as it is.
        if (stmt == ((LazyValue) this.cache).getValue()) {
            ((AtomicBoolean) this.state).set(false);
        }
    }

    /**
     * Each call compiles getSql() on the writable database after the thread and transaction
     * checks, so the result is a new statement that is not the shared one.
     */
    public final SupportStatement compileStatement() {
        String sql = getSql();
        Database db = (Database) this.host;
        db.checkThread();
        db.checkTransaction();
        return db.getOpenHelper().getWritableDatabase().compileStatement(sql);
    }

    /**
     * Follows the Collection.toArray(T[]) pattern. For example, with 3 columns a target of length
     * 5 is filled in place, slot 3 is set to null and slot 4 is left unchanged, while a target of
     * length 2 is replaced by a new array of length 3 with the same component type.
     */
    public final Object[] fillArgs(int rowOffset, Object[] target) {
        int columnCount = getColumnCount();
        Object[] targetArray = target.length < columnCount
                ? (Object[]) Array.newInstance(target.getClass().getComponentType(), columnCount)
                : target;
        for (int i = 0; i < columnCount; i++) {
            targetArray[i] = getColumnValue(i, rowOffset);
        }
        if (targetArray.length > columnCount) {
            targetArray[columnCount] = null;
        }
        return targetArray;
    }

    public final MenuItem wrapMenuItem(MenuItem item) {
        // Only SupportMenuItem instances are wrapped; any other item is returned unchanged.
        if (item instanceof SupportMenuItem) {
            SupportMenuItem wrapped = (SupportMenuItem) item;
            if (((HashMap) this.state) == null) {
                this.state = new HashMap();
            }
            MenuItem menuItem = (MenuItem) ((HashMap) this.state).getOrDefault(wrapped, null);
            // Each wrapper is created once and reused, so the same item always maps to the same
            // wrapper object.
            if (menuItem == null) {
                menuItem = new ContactDeleteAction((Context) this.host, wrapped);
                ((HashMap) this.state).put(wrapped, menuItem);
            }
            return menuItem;
        }
        return item;
    }

    /**
     * Looks up the factory registered for the requested class and builds the primitive for its
     * kind; an unregistered class throws the IllegalArgumentException at the end. keyProto must be
     * the proto type that matches the factory's kind, or the cast in that case fails.
     */
    public final Object getPrimitive(com.google.crypto.tink.shaded.protobuf.MessageLite keyProto, Class primitiveClass) throws GeneralSecurityException {
        PrimitiveFactory factory = (PrimitiveFactory) ((Map) this.state).get(primitiveClass);
        if (factory != null) {
            switch (((KeyPrimitiveFactory) factory).kind) {
                case 0:
                    AesCtrHmacAeadKey cipherMacKey = (AesCtrHmacAeadKey) keyProto;
                    // Builds encrypt-then-MAC from the two nested keys, with the AES-CTR half made
                    // by a separate key manager and the HMAC half by HmacKeyManager; the tag size
                    // comes from the HMAC key's params.
                    IndCpaCipher cipher = (IndCpaCipher) new CipherKeyManager(1).getPrimitive(cipherMacKey.getAesCtrKey(), IndCpaCipher.class);
                    Mac mac = (Mac) new HmacKeyManager().getPrimitive(cipherMacKey.getHmacKey(), Mac.class);
                    return new EncryptThenAuthenticate(cipher, mac, cipherMacKey.getHmacKey().getParams().getTagSize());
                case 1:
                    AesCtrKey ctrKey = (AesCtrKey) keyProto;
                    return new AesCtrJceCipher(ctrKey.getKeyValue().toByteArray(), ctrKey.getParams().getIvSize());
                case 2:
                    AesEaxKey eaxKey = (AesEaxKey) keyProto;
                    return new AesEaxJce(eaxKey.getKeyValue().toByteArray(), eaxKey.getParams().getIvSize());
                case 3:
                    AesGcmKey gcmKey = (AesGcmKey) keyProto;
                    return new AesGcmJce(gcmKey.getKeyValue().toByteArray());
                case 4:
                    return new AesGcmSiv(((AesGcmSivKey) keyProto).getKeyValue().toByteArray());
                case 5:
                    return new ChaCha20Poly1305(((ChaCha20Poly1305Key) keyProto).getKeyValue().toByteArray());
                case 6:
                    KmsAeadKey kmsKey = (KmsAeadKey) keyProto;
                    String uri = kmsKey.getParams().getKeyUri();
                    // The client registered for this URI is cast to AndroidKeystoreKmsClient, so
                    // any other client type registered under it fails here.
                    return ((AndroidKeystoreKmsClient) KmsClients.get(uri)).getAead(uri);
                case 7:
                    KmsEnvelopeAeadKey envelopeKey = (KmsEnvelopeAeadKey) keyProto;
                    String keyUri = envelopeKey.getParams().getKekUri();
                    Aead aead = ((AndroidKeystoreKmsClient) KmsClients.get(keyUri)).getAead(keyUri);
                    // The key-encryption key from the KMS wraps a fresh data key that is made from
                    // the DEK template on each encryption.
                    return new KmsEnvelopeAead(envelopeKey.getParams().getDekTemplate(), aead);
                case 8:
                    return new XChaCha20Poly1305(((XChaCha20Poly1305Key) keyProto).getKeyValue().toByteArray());
                case 9:
                    return new AesSiv(((AesSivKey) keyProto).getKeyValue().toByteArray());
                case 10:
                    AesCmacKey cmacKey = (AesCmacKey) keyProto;
                    return new PrfMac(new PrfAesCmac(cmacKey.getKeyValue().toByteArray()), cmacKey.getParams().getTagSize());
                default:
                    HmacKey hmacKey = (HmacKey) keyProto;
                    HashType hashType = hmacKey.getParams().getHash();
                    SecretKeySpec secretKeySpec = new SecretKeySpec(hmacKey.getKeyValue().toByteArray(), "HMAC");
                    int tagSize = hmacKey.getParams().getTagSize();
                    // The enum ordinal picks the JCE algorithm: 1 is SHA1, 2 SHA384, 3 SHA256, 4
                    // SHA512 and 5 SHA224. For example, ordinal 3 with tag size 32 gives
                    // HMACSHA256 truncated to 32 bytes, while ordinal 0 or any ordinal above 5
                    // throws "unknown hash".
                    int ordinal = hashType.ordinal();
                    if (ordinal != 1) {
                        if (ordinal != 2) {
                            if (ordinal != 3) {
                                if (ordinal != 4) {
                                    if (ordinal != 5) {
                                        throw new GeneralSecurityException("unknown hash");
                                    }
                                    return new PrfMac(new PrfHmacJce("HMACSHA224", secretKeySpec), tagSize);
                                }
                                return new PrfMac(new PrfHmacJce("HMACSHA512", secretKeySpec), tagSize);
                            }
                            return new PrfMac(new PrfHmacJce("HMACSHA256", secretKeySpec), tagSize);
                        }
                        return new PrfMac(new PrfHmacJce("HMACSHA384", secretKeySpec), tagSize);
                    }
                    return new PrfMac(new PrfHmacJce("HMACSHA1", secretKeySpec), tagSize);
            }
        }
        throw new IllegalArgumentException("Requested primitive class " + primitiveClass.getCanonicalName() + " not supported.");
    }
}
