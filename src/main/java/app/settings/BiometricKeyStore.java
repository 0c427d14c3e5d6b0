package app.settings;

import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Log;

import java.security.KeyStore;

import javax.crypto.KeyGenerator;

/**
 * The AndroidKeyStore key that protects the saved login for biometric sign-in. The key is AES for
 * CBC with PKCS7 padding, usable only after a strong biometric authentication, and invalidated when
 * biometrics are enrolled or removed.
 */
public final class BiometricKeyStore {
    public static final String ALIAS = "BIOMETRIC_KEYSTORE_DigitalPhone";

    private BiometricKeyStore() {
    }

    /** Creates (or replaces) the key. A keystore failure is logged; the caller's cipher set-up then fails. */
    public static void generateBiometricKey() {
        try {
            KeyGenParameterSpec.Builder spec = new KeyGenParameterSpec.Builder(ALIAS,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .setUserAuthenticationRequired(true)
                    .setInvalidatedByBiometricEnrollment(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                spec.setUserAuthenticationParameters(0, KeyProperties.AUTH_BIOMETRIC_STRONG);
            }
            KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            generator.init(spec.build());
            generator.generateKey();
        } catch (Exception e) {
            Log.e("BiometricKeyStore", "key generation failed: " + e.getMessage());
        }
    }

    /** Removes the key, so the saved login can no longer be decrypted. */
    public static void deleteBiometricKey() {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            keyStore.deleteEntry(ALIAS);
        } catch (Exception e) {
            Log.e("BiometricKeyStore", "key deletion failed: " + e.getMessage());
        }
    }
}
