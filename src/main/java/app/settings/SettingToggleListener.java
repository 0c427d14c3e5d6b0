/*
 * Switch-change handler for the settings sheet, where settingId picks the behaviour. Id 0 is the
 * encrypted-login switch: turning it on shows an explanatory bottom sheet whose controls use
 * BiometricDialogClickListener. Turning it off clears the saved encrypted login and deletes the
 * biometric key. Ids 1 to 4 and any other value store the vibration, geolocation, auto-dim, rport
 * and gravatar flags in default shared preferences, and geolocation also sets the country code.
 */
package app.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Geocoder;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.utilities.CallEventLogger;
import com.lanralin.snapmobileandroid.utilities.SharedPreferencesUtility;

import app.chat.CancelListener;
import logging.Logger2;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class SettingToggleListener implements CompoundButton.OnCheckedChangeListener
{
    /**
     * Ids 1 to 5 come from the flag switches and 0 from the encrypt switch in
     * BiometricSettingsFragment.onCreateView; any id above 4 lands on the gravatar flag.
     */
    public final int settingId;
    public final BiometricSettingsFragment owner;

    public SettingToggleListener (BiometricSettingsFragment owner, int idx) {
        settingId = idx;
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, final boolean enabled) {

        FragmentActivity activity;
        switch (settingId)
        {
            case 0:
                // The flag is used up by exactly one change, in either direction, and nothing else
                // happens for that change.
                if (owner.ignoreNextToggle) {
                    owner.ignoreNextToggle = false;
                } else {
                    // Turning on saves nothing yet and only shows the explanatory sheet; a missing
                    // activity drops the change.
                    if (enabled) {
                        activity = owner.getActivity();
                        if (null == activity)
                            return;
                        @SuppressLint("InflateParams") final View sheetView = activity.getLayoutInflater().inflate(R.layout.enable_encryption_sheet, null);
                        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(activity);

                        Toolbar toolbar = sheetView.findViewById(R.id.toolbar);
                        toolbar.setTitle(owner.getString(R.string.encrypt_accept_title));
                        toolbar.setNavigationIcon(R.drawable.ic_menu_close);
                        // The toolbar close uses action 0, which only cancels the sheet. The
                        // cancel_biometric_button uses action 1, which cancels it and then runs
                        // checkBiometricAvailability on the owner.
                        toolbar.setNavigationOnClickListener(new BiometricDialogClickListener(owner, bottomSheetDialog, 0));

                        TextView intro = sheetView.findViewById(R.id.encryption_intro_text);
                        intro.setText(owner.getString(R.string.encrypt_accept_text).replaceAll("appname", "Ringvale"));

                        Button cancelButton = sheetView.findViewById(R.id.cancel_biometric_button);
                        cancelButton.setOnClickListener(new BiometricDialogClickListener(owner, bottomSheetDialog, 1));

                        // Back, a touch outside and both controls all cancel rather than dismiss,
                        // so every path reaches the CancelListener set below.
                        bottomSheetDialog.setCancelable(true);
                        bottomSheetDialog.setCanceledOnTouchOutside(true);
                        // 3: expanded state
                        bottomSheetDialog.getBehavior()
                                .setState(3);
                        bottomSheetDialog.setContentView(sheetView);
                        bottomSheetDialog.setOnCancelListener(new CancelListener(1, owner));
                        bottomSheetDialog.show();
                    } else {
                        SharedPreferences.Editor editor = owner.prefs.edit();
                        // A null string removes the entry, so the fragment finds no saved login
                        // next time. Deleting the key means a later enable generates a new one.
                        editor.putString("encrypted_login_info_key", null);
                        editor.apply();
                        BiometricKeyStore.deleteBiometricKey();
                    }
                }
                break;

            case 1:
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(owner.getActivity());
                SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
                sharedPreferencesEditor.putBoolean("vibration.enable", enabled);
                sharedPreferencesEditor.apply();
                break;

            case 2:
                sharedPreferences = PreferenceManager.getDefaultSharedPreferences(owner.getActivity());
                sharedPreferencesEditor = sharedPreferences.edit();
                sharedPreferencesEditor.putBoolean("geolocation.enable", enabled);
                sharedPreferencesEditor.apply();

                // The value just applied is read back, and apply makes it visible in memory at
                // once. When off, the fallback country code is set directly. When on, the try
                // throws after touching the location service, so its catch also applies the
                // fallback.
                activity = owner.getActivity();
                if (!SharedPreferencesUtility.getBooleanSafe(PreferenceManager.getDefaultSharedPreferences(activity),
                        "geolocation.enable", false))
                    LocalizationHelper.useFallbackCountryCode(activity);
                else {
                    try {
                        LocationManager locationManager =
                                (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
                        locationManager.getProviders(true);
                        new Geocoder(activity);
                        // the lookup never completes here; the fallback in the catch block applies
                        throw new NullPointerException();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger2.logError("LocalizationHelper", "Error retrieving geolocation country code!");

                        LocalizationHelper.useFallbackCountryCode(activity);
                    }
                }
                // Runs after either branch and logs whatever country code was set.
                Logger2.log(new StringBuilder("Country Code: "), CallEventLogger.countryCode, "LocalizationHelper");
             break;

            case 3:
                sharedPreferences = PreferenceManager.getDefaultSharedPreferences(owner.getActivity());
                sharedPreferencesEditor = sharedPreferences.edit();
                sharedPreferencesEditor.putBoolean("autodim.enable", enabled);
                sharedPreferencesEditor.apply();
                break;
            case 4:
                sharedPreferences = PreferenceManager.getDefaultSharedPreferences(owner.getActivity());
                sharedPreferencesEditor = sharedPreferences.edit();
                sharedPreferencesEditor.putBoolean("rport.enable", enabled);
                sharedPreferencesEditor.apply();
                break;
            // Id 5 and any other unlisted id store the gravatar flag.
            default:
                sharedPreferences = PreferenceManager.getDefaultSharedPreferences(owner.getActivity());
                sharedPreferencesEditor = sharedPreferences.edit();
                sharedPreferencesEditor.putBoolean("gravitar.enable", enabled);
                sharedPreferencesEditor.apply();
                break;
        }
    }
}
