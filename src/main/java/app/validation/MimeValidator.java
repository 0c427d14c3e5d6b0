package app.validation;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * Checks before the voicemail player changes the audio route (speaker, earpiece, headset).
 */
public final class MimeValidator {
    private MimeValidator() {
    }

    /** True when the app may change the audio settings (mode, speakerphone, Bluetooth SCO). */
    public static boolean validate(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.MODIFY_AUDIO_SETTINGS) == PackageManager.PERMISSION_GRANTED;
    }
}
