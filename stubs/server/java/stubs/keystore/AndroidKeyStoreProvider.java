// Stand-in for a device's "AndroidKeyStore" security provider (not app code), which the
// Robolectric host lacks: security-crypto's MasterKey, Tink's Android keystore client and the
// biometric key generate and load their keys there. Keys are made with the JDK and kept in memory
// for the life of the JVM, as a device keeps them; install() registers the provider.
package stubs.keystore;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGenerator;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

public final class AndroidKeyStoreProvider extends Provider {
    private static final long serialVersionUID = 1L;
    public static final String NAME = "AndroidKeyStore";

    /** The keys of the one key store, by alias. */
    static final Map<String, SecretKey> KEYS = new ConcurrentHashMap<>();
    static final Map<String, Date> CREATED = new ConcurrentHashMap<>();

    public AndroidKeyStoreProvider() {
        super(NAME, "1.0", "In-memory stand-in for the Android key store");
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyGenerator.AES", AesGenerator.class.getName());
        put("KeyGenerator.HmacSHA256", HmacGenerator.class.getName());
    }

    /** Registers the provider once per JVM (a later call, e.g. from another Robolectric sandbox, keeps the first). */
    public static synchronized void install() {
        if (Security.getProvider(NAME) == null) {
            Security.addProvider(new AndroidKeyStoreProvider());
        }
    }

    /** Removes every key (a device whose app data was cleared). */
    public static void clearKeys() {
        KEYS.clear();
        CREATED.clear();
    }

    /** The in-memory key store; only secret keys, as the callers store. */
    public static final class Store extends KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            return KEYS.get(alias);
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return null;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            return CREATED.get(alias);
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            if (!(key instanceof SecretKey)) {
                throw new UnsupportedOperationException("only secret keys are kept");
            }
            KEYS.put(alias, (SecretKey) key);
            CREATED.put(alias, new Date());
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException("wrapped keys are not kept");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException("certificates are not kept");
        }

        @Override
        public void engineDeleteEntry(String alias) {
            KEYS.remove(alias);
            CREATED.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(KEYS.keySet());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return KEYS.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return KEYS.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return KEYS.containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            // Keys live in memory only.
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) {
            // Nothing to read: the store is always open.
        }

        @Override
        public void engineLoad(KeyStore.LoadStoreParameter param) {
            // Nothing to read: the store is always open.
        }
    }

    /**
     * Generates a key as the spec (android.security.keystore.KeyGenParameterSpec) says, stores it
     * under the spec's alias, and returns it. The spec is read by its getters, so specs of any
     * class loader work.
     */
    abstract static class SpecGenerator extends KeyGeneratorSpi {
        private final String algorithm;
        private final int defaultSize;
        private String alias;
        private int size;
        private SecureRandom random;

        SpecGenerator(String algorithm, int defaultSize) {
            this.algorithm = algorithm;
            this.defaultSize = defaultSize;
        }

        @Override
        protected void engineInit(SecureRandom random) {
            throw new IllegalStateException("AndroidKeyStore keys need a KeyGenParameterSpec");
        }

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
            try {
                Method getAlias = params.getClass().getMethod("getKeystoreAlias");
                Method getSize = params.getClass().getMethod("getKeySize");
                alias = (String) getAlias.invoke(params);
                int asked = (Integer) getSize.invoke(params);
                size = asked > 0 ? asked : defaultSize;
                this.random = random;
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("expected a KeyGenParameterSpec, got " + params, e);
            }
        }

        @Override
        protected void engineInit(int keySize, SecureRandom random) {
            throw new IllegalStateException("AndroidKeyStore keys need a KeyGenParameterSpec");
        }

        @Override
        protected SecretKey engineGenerateKey() {
            if (alias == null) {
                throw new IllegalStateException("not initialized with a KeyGenParameterSpec");
            }
            try {
                KeyGenerator jdk = KeyGenerator.getInstance(algorithm);
                if (random != null) {
                    jdk.init(size, random);
                } else {
                    jdk.init(size);
                }
                SecretKey key = jdk.generateKey();
                KEYS.put(alias, key);
                CREATED.put(alias, new Date());
                return key;
            } catch (Exception e) {
                throw new IllegalStateException("could not generate " + algorithm + " key", e);
            }
        }
    }

    public static final class AesGenerator extends SpecGenerator {
        public AesGenerator() {
            super("AES", 256);
        }
    }

    public static final class HmacGenerator extends SpecGenerator {
        public HmacGenerator() {
            super("HmacSHA256", 256);
        }
    }
}
