package device;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/** The device's id (ANDROID_ID) and a one-line description of it for the server. */
public final class DeviceInfoProvider {
    /** ANDROID_ID of the device; "" until init ran. */
    public static String deviceId = "";
    private static DeviceInfoProvider instance;

    private DeviceInfoProvider() {
    }

    public static synchronized DeviceInfoProvider getInstance() {
        if (instance == null) {
            instance = new DeviceInfoProvider();
        }
        return instance;
    }

    /** Reads the device id once. */
    public void init(Context context) {
        if (context != null && (deviceId == null || deviceId.isEmpty())) {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            deviceId = id == null ? "" : id;
        }
    }

    /** "Maker Model, Android 14 (SDK 34)". */
    public String getDeviceInfo(Context context) {
        init(context);
        return Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE + " (SDK " + Build.VERSION.SDK_INT + ")";
    }
}
