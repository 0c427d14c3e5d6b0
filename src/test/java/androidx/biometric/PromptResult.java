package androidx.biometric;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

/**
 * Test side of the biometric prompt: hands the prompt's result to the app as the library does when
 * the system prompt answers (a strong biometric accepted, releasing the cipher the app bound to the
 * prompt; or the user backing out).
 */
public final class PromptResult {
    private PromptResult() {
    }

    private static BiometricFragment prompt(FragmentActivity activity) {
        BiometricFragment fragment = (BiometricFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("androidx.biometric.BiometricFragment");
        if (fragment == null) {
            throw new AssertionError("no biometric prompt is showing");
        }
        return fragment;
    }

    /** The cipher-bound crypto object the app asked the prompt for, or null. */
    public static BiometricPrompt.CryptoObject boundCrypto(FragmentActivity activity) {
        return new ViewModelProvider(activity).get(BiometricViewModel.class).getCryptoObject();
    }

    public static void succeed(FragmentActivity activity) {
        prompt(activity).onAuthenticationSucceeded(new BiometricPrompt.AuthenticationResult(
                boundCrypto(activity), BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC));
    }

    public static void cancel(FragmentActivity activity) {
        prompt(activity).onAuthenticationError(BiometricPrompt.ERROR_NEGATIVE_BUTTON, "Back to login");
    }
}
