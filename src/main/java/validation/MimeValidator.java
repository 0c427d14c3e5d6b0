package validation;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/** Checks on the values of a request body, and whether the device can run self-managed calls. */
public final class MimeValidator {
    private MimeValidator() {
    }

    /** Throws when value is null or blank. */
    public static void checkNotBlank(String value) {
        if (value == null || value.trim().isEmpty()) {
            throw new IllegalArgumentException("value may not be blank");
        }
    }

    /** True when Telecom can host this app's self-managed calls (connection service feature). */
    public static boolean isSupported(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CONNECTION_SERVICE);
    }
}
