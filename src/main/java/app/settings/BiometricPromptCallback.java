package app.settings;

import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import androidx.biometric.BiometricPrompt;

import javax.crypto.Cipher;

import app.settings.BiometricSettingsFragment;

/**
 * Result of the biometric prompt of the settings screen (kind 1). On success the login
 * (BiometricSettingsFragment.buildCredentialsJson) is encrypted with the cipher the prompt
 * released and stored as "encrypted_login_info_key"; the stored IV belongs to that cipher. If the
 * prompt ends without success, nothing is stored and the switch goes back off.
 */
public final class BiometricPromptCallback extends BiometricPrompt.AuthenticationCallback {
    public final int kind;
    public final Object owner;

    public BiometricPromptCallback(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
        BiometricSettingsFragment fragment = (BiometricSettingsFragment) owner;
        BiometricPrompt.CryptoObject crypto = result.getCryptoObject();
        Cipher cipher = crypto != null ? crypto.getCipher() : null;
        if (cipher == null) {
            // Only a cipher unlocked by this prompt may encrypt the login.
            Log.e("BiometricSettings", "prompt succeeded without a cipher; nothing stored");
            switchOff(fragment);
            return;
        }
        try {
            byte[] encrypted = cipher.doFinal(BiometricSettingsFragment.buildCredentialsJson());
            SharedPreferences.Editor editor = fragment.prefs.edit();
            editor.putString("encrypted_login_info_key", Base64.encodeToString(encrypted, Base64.DEFAULT));
            editor.apply();
            switchOn(fragment);
        } catch (Exception e) {
            Log.e("BiometricSettings", "encrypting the login failed: " + e.getMessage());
            switchOff(fragment);
        }
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        Log.w("BiometricSettings", "biometric prompt ended: " + errorCode + " " + errString);
        switchOff((BiometricSettingsFragment) owner);
    }

    @Override
    public void onAuthenticationFailed() {
        // One attempt was not recognised; the prompt stays open for another.
        Log.i("BiometricSettings", "biometric not recognised");
    }

    /**
     * The sheet's accept button cancels the sheet (which put the switch off) before the prompt:
     * with the login stored, the switch shows on again, without another toggle.
     */
    private static void switchOn(BiometricSettingsFragment fragment) {
        if (fragment.encryptSwitch != null && !fragment.encryptSwitch.isChecked()) {
            fragment.ignoreNextToggle = true;
            fragment.encryptSwitch.setChecked(true);
        }
    }

    /** Puts the switch back off without running its "turned off" branch (nothing was stored). */
    private static void switchOff(BiometricSettingsFragment fragment) {
        if (fragment.encryptSwitch != null && fragment.encryptSwitch.isChecked()) {
            fragment.ignoreNextToggle = true;
            fragment.encryptSwitch.setChecked(false);
        }
    }
}
