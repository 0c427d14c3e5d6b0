package app.settings;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;

/**
 * Authenticator checks the biometric settings screen runs before it shows the prompt (the same
 * rules the biometric library applies; its own helpers are not public).
 */
public final class BiometricAuthenticators {
    private static final int STRONG = BiometricManager.Authenticators.BIOMETRIC_STRONG;
    private static final int WEAK = BiometricManager.Authenticators.BIOMETRIC_WEAK;
    private static final int CREDENTIAL = BiometricManager.Authenticators.DEVICE_CREDENTIAL;

    private BiometricAuthenticators() {
    }

    /** True for the authenticator sets a prompt accepts: strong, weak, either with the device credential, or the credential alone on API 30+. */
    public static boolean isSupported(int authenticators) {
        switch (authenticators) {
            case STRONG:
            case WEAK:
            case STRONG | CREDENTIAL:
            case WEAK | CREDENTIAL:
                return true;
            case CREDENTIAL:
                return android.os.Build.VERSION.SDK_INT >= 30;
            default:
                return authenticators == 0;
        }
    }

    /** True when the set allows the device credential (PIN, pattern, password). */
    public static boolean allowsCredential(int authenticators) {
        return (authenticators & CREDENTIAL) != 0;
    }

    /**
     * The authenticators a prompt will use: those asked for, or, when none were, strong ones for a
     * prompt bound to a cipher and weak ones otherwise, plus the credential when allowed.
     */
    public static int resolve(BiometricPrompt.PromptInfo info, BiometricPrompt.CryptoObject crypto) {
        if (info.getAllowedAuthenticators() != 0) {
            return info.getAllowedAuthenticators();
        }
        int authenticators = crypto != null ? STRONG : WEAK;
        if (info.isDeviceCredentialAllowed()) {
            authenticators |= CREDENTIAL;
        }
        return authenticators;
    }
}
