package app.settings;

import android.app.Activity;
import android.telephony.TelephonyManager;

import com.lanralin.snapmobileandroid.utilities.CallEventLogger;

import java.util.Locale;

/** Country code used to format and dial numbers when no location is used. */
public final class LocalizationHelper {
    private LocalizationHelper() {
    }

    /** The SIM's or network's country, else the device locale's, upper case. */
    public static void useFallbackCountryCode(Activity activity) {
        String country = null;
        if (activity != null) {
            TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Activity.TELEPHONY_SERVICE);
            if (telephony != null) {
                country = telephony.getSimCountryIso();
                if (country == null || country.isEmpty()) {
                    country = telephony.getNetworkCountryIso();
                }
            }
        }
        if (country == null || country.isEmpty()) {
            country = Locale.getDefault().getCountry();
        }
        CallEventLogger.countryCode = country.toUpperCase(Locale.ROOT);
    }
}
