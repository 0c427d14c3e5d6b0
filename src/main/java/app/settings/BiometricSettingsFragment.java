/*
 * Bottom-sheet settings screen that loads switch and row states from default shared preferences
 * and from a private preference file, then passes each change to SettingToggleListener or
 * SettingsClickListener, each told by an integer which setting it serves. Turning on the encrypt
 * switch opens a confirmation sheet, and through BiometricDialogClickListener reaches
 * checkBiometricAvailability. That method either starts strong-biometric enrollment, answered in
 * onActivityResult, or calls showBiometricPrompt. The prompt method makes sure an Android Keystore
 * key exists, sets up an AES/CBC cipher for encryption, saves its IV and authenticates with a
 * CryptoObject bound to that cipher. focusListener is added in onCreateView and onResume and
 * removed on pause, dismiss and destroy.
 */
package app.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricManager.Authenticators;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.login.LoginFragment;
import com.lanralin.snapmobileandroid.utilities.DisplayNameFormatter;
import com.lanralin.snapmobileandroid.utilities.SharedPreferencesUtility;

import logging.Logger2;
import app.ui.DialogShowListener;
import app.ui.WindowFocusListener;
import app.session.UserSession;

import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.concurrent.Executor;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

import org.json.JSONObject;
import org.linphone.LinphoneActivity;
import org.linphone.LinphoneService;


public class BiometricSettingsFragment extends com.google.android.material.bottomsheet.BottomSheetDialogFragment {

    /**
     * Private preference file named by R.string.preference_file_key, opened in onCreate. The phone
     * number, login type and encrypted login are read from it, and the encrypt toggle and mic-gain
     * listeners write to it.
     */
    public SharedPreferences prefs;
    public TextView phoneText;
    public TextView callTypeText;
    public View rootView;
    public RelativeLayout callTypeRow;
    /**
     * Checked when a non-empty encrypted login is saved and a strong biometric is usable or only
     * awaits enrollment; its changes go to SettingToggleListener id 0.
     */
    public SwitchCompat encryptSwitch;
    /**
     * Dismissed in onPause whenever it is showing.
     */
    public AlertDialog alertDialog;
    /** The host activity, kept from onCreate (the phone-number dialog shows its snackbar on it). */
    public FragmentActivity activity;

    public static final int DEFAULT_STATE = 0;

    /**
     * When true, SettingToggleListener id 0 resets it and ignores that one encrypt-switch change,
     * so the switch can be flipped without showing the sheet or clearing the saved login.
     */
    public boolean ignoreNextToggle = false;
    /**
     * A single instance, so the removals in onPause, onDismiss and onDestroy detach exactly the
     * listener that onCreateView and onResume attached.
     */
    public final WindowFocusListener focusListener = new WindowFocusListener(7);

    public BiometricSettingsFragment() {
        // Required empty public constructor
    }

    /**
     * Serialises the host id, username and password into UTF-8 bytes. With no UserSession,
     * username and password are put as null, which org.json treats as removing the name, so those
     * keys are absent. A JSONException is only printed, and whatever was put so far is still
     * serialised through Gson.
     */
    public static byte[] buildCredentialsJson () {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("host_id", LoginFragment.hostId);
            UserSession userSession = UserSession.instance;
            jsonObject.put("username", null != userSession ? userSession.username : null);
            userSession = UserSession.instance;
            jsonObject.put("password", (null != userSession) ? userSession.password : null);

        } catch (Exception e) {
               e.printStackTrace();
        }
        String jsonString = new Gson().toJson(jsonObject);
        byte[] credentials_bytes = jsonString.getBytes(StandardCharsets.UTF_8);

        return credentials_bytes;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(new DialogShowListener(this, 8));

        return dialog;
    }

    /**
     * Reads the strong-biometric status once. On API 30 and later with nothing enrolled, it
     * deletes the stored key and opens the system enrollment screen with request code 205. On
     * success it shows the prompt without forcing a new key. Any other status, including nothing
     * enrolled below API 30, does nothing, and without a context it returns before querying.
     */
    public final void checkBiometricAvailability () {
        if (null == getContext()) {
            return;
        }

        int canAuthenticate = androidx.biometric.BiometricManager.from(getContext()).canAuthenticate(Authenticators.BIOMETRIC_STRONG);
        boolean needsEnroll = canAuthenticate == BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED;
        if (needsEnroll && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // With the key gone, the next showBiometricPrompt finds no alias and generates a fresh
            // key.
            BiometricKeyStore.deleteBiometricKey();
            final Intent enrollIntent = new Intent(Settings.ACTION_BIOMETRIC_ENROLL);
            enrollIntent.putExtra(Settings.EXTRA_BIOMETRIC_AUTHENTICATORS_ALLOWED,
                    Authenticators.BIOMETRIC_STRONG);
            startActivityForResult(enrollIntent, 205);

        } else if (canAuthenticate == BiometricManager.BIOMETRIC_SUCCESS) {

            showBiometricPrompt(false);
        }
    }

    /**
     * Prepares an encrypting cipher and shows a strong-biometric prompt bound to it. Passing
     * isRecreate as true forces a new key, and it also marks the single retry allowed after a key
     * failure.
     */
    public final void showBiometricPrompt (final boolean isRecreate) {

        FragmentActivity activity = getActivity();
        if (null == activity)
            return;

        Object loc_require = ContextCompat.class;

        Executor executor = ContextCompat.getMainExecutor(activity);
        BiometricPromptCallback listener = new BiometricPromptCallback(1, this);
        if (executor == null) {
            throw new IllegalArgumentException("Executor must not be null.");
        }

        FragmentManager fm = activity.getSupportFragmentManager();
        // The prompt reports to the listener on the main thread.
        BiometricPrompt callback = new BiometricPrompt(activity, executor, listener);

        Context context = this.getContext();
        // replaceAll treats "appname" as a regex and substitutes every occurrence in the title
        // with the app's display name.
        String title = context.getString(R.string.biometric_login_text_alt).replaceAll("appname", "Ringvale");
        String subtitle = context.getString(R.string.biometric_alt_instruction_text);
        String alternate = context.getString(R.string.back_to_login);

        int allowedAuthenticators = Authenticators.BIOMETRIC_STRONG;

        // An empty title throws IllegalArgumentException before any key or cipher work happens. So
        // does an authenticator set that BiometricAuthenticators.isSupported rejects, or negative
        // text that does not fit the credential setting. Negative text is required exactly when
        // device credentials are not allowed.
        if (TextUtils.isEmpty(title)) {
            throw new IllegalArgumentException("Title must be set and non-empty.");
        } else if (!BiometricAuthenticators.isSupported(allowedAuthenticators)) {
            throw new IllegalArgumentException(
                    "Authenticator combination is unsupported on API "
                            + Build.VERSION.SDK_INT
                            + ": BIOMETRIC_STRONG");
        } else if (TextUtils.isEmpty(alternate)
                && !BiometricAuthenticators.allowsCredential(allowedAuthenticators)) {
            throw new IllegalArgumentException("Negative text must be set and non-empty.");
        } else if (!TextUtils.isEmpty(alternate)
                && BiometricAuthenticators.allowsCredential(allowedAuthenticators)) {
            throw new IllegalArgumentException(
                    "Negative text must not be set if device credential authentication is"
                            + " allowed.");
        }
        // The prompt needs explicit confirmation, offers no device-credential fallback and uses
        // the back-to-login text on its negative button. info.build() is called again below for
        // each use.
        BiometricPrompt.PromptInfo.Builder info = new BiometricPrompt.PromptInfo.Builder();
        info.setTitle(title);
        info.setSubtitle(subtitle);
        info.setDescription(null);
        info.setNegativeButtonText(alternate);
        info.setConfirmationRequired(true);
        info.setDeviceCredentialAllowed(false);
        info.setAllowedAuthenticators(allowedAuthenticators);
        Cipher cipher = null;
        // Set to true only after the cipher is initialised and false whenever the outer try fails,
        // so it decides whether the prompt is shown.
        boolean isKeyRegenerated;

        try {
            // Verify Android Keystore encryption key exists;
            // otherwise, always create a new one.
            boolean keyAlreadyExists;
            // Any keystore error counts as a missing key, so a new key is generated rather than
            // the method stopping.
            try {
                KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
                ks.load(null);

                keyAlreadyExists = ks.containsAlias("BIOMETRIC_KEYSTORE_DigitalPhone");
            } catch (Exception exception) {
                exception.printStackTrace();
                keyAlreadyExists = false;
            }

            // A forced recreate replaces the key even when the alias exists.
            if (!keyAlreadyExists || isRecreate) {
                BiometricKeyStore.generateBiometricKey();
            }

            try {
                // If the transformation is unavailable, the cipher stays null and init below
                // fails, which sends control to the outer catch.
                cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            } catch (Exception exception) {
                exception.printStackTrace();
                cipher = null;
            }
            // A failed lookup leaves the key null; init then throws, and the outer catch handles
            // it the same way as an invalidated key.
            SecretKey key = null;
            try {
                KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
                ks.load(null);
                key = (SecretKey) ks.getKey("BIOMETRIC_KEYSTORE_DigitalPhone", null);

            } catch (Exception exception) {
                exception.printStackTrace();
            }
            // Encrypt mode lets the cipher create a fresh random IV. An invalidated keystore key
            // makes this call throw.
            cipher.init(Cipher.ENCRYPT_MODE, key);

            isKeyRegenerated = true;
            // CBC decryption needs the same IV, so it is stored Base64-encoded under
            // biometric_decrypt_key_iv in encrypted preferences. A failed save is only printed and
            // the prompt is still shown, leaving any earlier IV in place.
            byte[] iv = cipher.getIV();
            String saveString = Base64.encodeToString(iv, Base64.DEFAULT);
            try {
                SharedPreferences.Editor prefsEditor = SharedPreferencesUtility.createEncryptedPreferences(getContext().getApplicationContext()).edit();

                prefsEditor.putString("biometric_decrypt_key_iv", saveString);
                prefsEditor.apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception key_exception) {

            // After deleting the key, this calls itself once with isRecreate true so the retry
            // generates a new key. This call then shows no prompt, because isKeyRegenerated is
            // false; a retry that fails again stops here.
            Logger2.logError("PreferencesFragment", "Key invalidated by change in biometric credentials -- must create a new one and retry the encryption");
            key_exception.printStackTrace();
            {
                BiometricKeyStore.deleteBiometricKey();
                if (!isRecreate) showBiometricPrompt(true);
            }
            isKeyRegenerated = false;
        }

        // The prompt appears only after a successful cipher setup, whether that happened in this
        // call or in the recreate retry.
        if (isKeyRegenerated && cipher != null) {

            BiometricPrompt.CryptoObject encryptResultObject = new BiometricPrompt.CryptoObject(cipher);

            // resolve folds the prompt info and the crypto object into one authenticator bit set.
            // A set that includes weak biometrics, or credential use below API 30, cannot release
            // the cipher, so either case throws.
            final int b = BiometricAuthenticators.resolve(info.build(), encryptResultObject);
            if ((b & Authenticators.BIOMETRIC_WEAK) == Authenticators.BIOMETRIC_WEAK) {
                throw new IllegalArgumentException(
                        "Crypto-based authentication is not supported for Class 2 (Weak) biometrics.");
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R
                    && BiometricAuthenticators.allowsCredential(b)) {
                throw new IllegalArgumentException(
                        "Crypto-based authentication is not supported for device credential prior"
                                + " to API 30.");
            }
            /*
             * Show the authentication prompt by committing a fragment transaction.
             */

            if (fm == null) {
                Log.e(
                        "BiometricPromptCompat",
                        "Unable to start authentication. Client fragment manager was null.");
            } else if (fm.isStateSaved()) {
                // We can't start a fragment transaction after Activity#onSaveInstanceState()
                // has been called, so abort authentication.
                Log.e(
                        "BiometricPromptCompat",
                        "Unable to start authentication. Called after onSaveInstanceState().");
            } else {
                // The prompt is bound to the cipher: only a strong biometric releases it, and the
                // listener encrypts the login with the cipher the prompt hands back.
                callback.authenticate(info.build(), encryptResultObject);
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 205 is the enrollment request code. Whatever the result code, the check runs again only
        // once a strong biometric is enrolled, so a completed enrollment leads straight to the prompt.
        if (requestCode == 205) {
            Logger2.logInfo("PreferencesFragment", "onActivityResult, result code: " + resultCode + ", data: " + ((data != null) ? data.toString() : "null"));
            if (null != getContext() && androidx.biometric.BiometricManager.from(getContext()).canAuthenticate(Authenticators.BIOMETRIC_STRONG)
                    != BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED) {
                // This re-queries the status: success shows the prompt without forcing a new key,
                // and any other status does nothing.
                checkBiometricAvailability();
            }
        }
    }

    /**
     * Opens the private preference file before onCreateView runs, so prefs is set when the phone
     * number, login type and encrypted login are read. getActivity() must be non-null here.
     */
    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        prefs = getActivity().getSharedPreferences(getString(R.string.preference_file_key), Activity.MODE_PRIVATE);
        activity = getActivity();
    }

    /**
     * Each switch is set from its stored value before its listener is attached, so the initial
     * setChecked calls don't fire the handlers and rewrite preferences.
     */
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.biometric_settings, container, false);
        // The vibration, geolocation, auto-dim, rport and gravatar flags live in default shared
        // preferences, while the phone number, login type and encrypted login come from prefs.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());


        SwitchCompat vibrationSwitch = rootView.findViewById(R.id.vibration_switch);
        SwitchCompat locationSwitch = rootView.findViewById(R.id.geolocation_switch);
        SwitchCompat autoDimSwitch = rootView.findViewById(R.id.autodim_switch);
        SwitchCompat rportSwitch = rootView.findViewById(R.id.enable_rport_switch);
        SwitchCompat gravatarSwitch = rootView.findViewById(R.id.show_gravitar_switch);
        phoneText = rootView.findViewById(R.id.mobilenumber_phone_number_text);
        RelativeLayout phoneNumberRow = rootView.findViewById(R.id.phone_number_row);

        View myDashboardRow = rootView.findViewById(R.id.my_dashboard_row);
        myDashboardRow.setVisibility(View.VISIBLE);
        View divider = rootView.findViewById(R.id.settings_my_dashboard_sep);
        divider.setVisibility(View.VISIBLE);

        // Defaults when unset: vibration, auto-dim and rport on; geolocation and gravatar off.
        vibrationSwitch.setChecked(SharedPreferencesUtility.getBooleanSafe(sharedPreferences, "vibration.enable",
                true));
        locationSwitch.setChecked(SharedPreferencesUtility.getBooleanSafe(sharedPreferences, "geolocation.enable",
                false));
        autoDimSwitch.setChecked(SharedPreferencesUtility.getBooleanSafe(sharedPreferences, "autodim.enable",
                true));
        rportSwitch.setChecked(SharedPreferencesUtility.getBooleanSafe(sharedPreferences, "rport.enable",
                true));
        gravatarSwitch.setChecked(SharedPreferencesUtility.getBooleanSafe(sharedPreferences, "gravitar.enable",
                false));

        // Toggle ids 1 to 5 match the five flags in this order in SettingToggleListener.
        vibrationSwitch.setOnCheckedChangeListener(new SettingToggleListener(this, 1));
        locationSwitch.setOnCheckedChangeListener(new SettingToggleListener(this, 2));
        autoDimSwitch.setOnCheckedChangeListener(new SettingToggleListener(this, 3));
        rportSwitch.setOnCheckedChangeListener(new SettingToggleListener(this, 4));
        gravatarSwitch.setOnCheckedChangeListener(new SettingToggleListener(this, 5));
        phoneNumberRow.setOnClickListener(new SettingsClickListener(this, 1));

        callTypeRow = rootView.findViewById(R.id.call_type_row);
        callTypeText = rootView.findViewById(R.id.calltype_text);

        LinearLayout phoneTextRow = rootView.findViewById(R.id.phonetext_row);
        // Both the phone text row and the call type row are hidden when the session does not allow
        // call-type settings.
        if (!UserSession.instance.showCallTypeSettings) {
            phoneTextRow.setVisibility(View.GONE);
            callTypeRow.setVisibility(View.GONE);
        }

        // The saved mobile number wins; otherwise the number held by LinphoneActivity is shown,
        // and with neither the text is emptied. Either number passes through DisplayNameFormatter
        // first.
        String userPhone = SharedPreferencesUtility.getStringSafe(prefs, "mobile number", null);

        if (userPhone != null) {
            String formattedPhone = userPhone;
            {
                formattedPhone = DisplayNameFormatter.format(userPhone);
                phoneText.setText(formattedPhone);
            }
        } else {
            String phone = LinphoneActivity.phoneNumber;
            if (phone != null) {
                phone = DisplayNameFormatter.format(phone);
                phoneText.setText(phone);
            } else {
                phoneText.setText("");
            }
        }
        phoneTextRow.setOnClickListener(new SettingsClickListener(this, 2));

        // Modes 0, 1 and 2 pick the label; any other value leaves the layout's text unchanged.
        int defaultPhoneCallTypeMode = SharedPreferencesUtility.getIntSafe(sharedPreferences, "calltype.enable");
        switch (defaultPhoneCallTypeMode) {
            case 0:
                callTypeText.setText("Ringvale");
                break;
            case 1:
                callTypeText.setText(getString(R.string.phone_device_text));
                break;
            case 2: {
                callTypeText.setText(getString(R.string.call_type_dialog_item_mobile_and_client));
                break;
            }
        }

        callTypeRow.setOnClickListener(new SettingsClickListener(this, 3));

        Toolbar mToolbar = rootView.findViewById(R.id.toolbar);
        mToolbar.setTitle(getString(R.string.tab_other_settings_text));
        mToolbar.setNavigationIcon(R.drawable.ic_menu_close);
        mToolbar.setNavigationOnClickListener(new SettingsClickListener(this, 0));

        // First registration of the focus listener; onResume removes it and adds it again.
        rootView.getViewTreeObserver().addOnWindowFocusChangeListener(focusListener);

        // The change-password row stays visible only when a context exists, a strong biometric is
        // usable or merely not enrolled, and the stored login_type is exactly "password". Every
        // other case hides it.
        RelativeLayout changePasswordRow = rootView.findViewById(R.id.change_password_row);
        Context context = this.getContext();
        if (context == null) {
            changePasswordRow.setVisibility(View.GONE);
        } else {
            int canAuthenticate = androidx.biometric.BiometricManager.from(context).canAuthenticate(Authenticators.BIOMETRIC_STRONG);
            if ((canAuthenticate == BiometricManager.BIOMETRIC_SUCCESS
                    || canAuthenticate == BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED)) {
                String loginType = SharedPreferencesUtility.getStringSafe(prefs, "login_type", null);

                if (loginType == null || !loginType.equals("password")) {
                    changePasswordRow.setVisibility(View.GONE);
                }
            } else {
                changePasswordRow.setVisibility(View.GONE);
            }
        }

        encryptSwitch = rootView.findViewById(R.id.encrypted_biometric_switch);
        // The switch starts on only when biometrics are usable or enrollable and a non-empty
        // encrypted login is saved. Its listener is attached after setChecked, so this initial
        // state doesn't open the enable sheet.
        boolean savedLoginExists = false;
        if (context != null) {
            int canAuthenticate = androidx.biometric.BiometricManager.from(context).canAuthenticate(Authenticators.BIOMETRIC_STRONG);
            if (canAuthenticate == BiometricManager.BIOMETRIC_SUCCESS
                    || canAuthenticate == BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED) {
                savedLoginExists = prefs != null
                        && null != SharedPreferencesUtility.getStringSafe(prefs, "encrypted_login_info_key", null)
                        && !SharedPreferencesUtility.getStringSafe(prefs, "encrypted_login_info_key", null).equals("");
            }
        }
        encryptSwitch.setChecked(savedLoginExists);
        encryptSwitch.setOnCheckedChangeListener(new SettingToggleListener(this, 0));

        return rootView;
    }

    /**
     * If no view was ever created, the removal throws inside the try and is only printed, so
     * destruction still reaches super.
     */
    @Override
    public final void onDestroy() {
        try {
            rootView.getViewTreeObserver().removeOnWindowFocusChangeListener(focusListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Detaches the focus listener, clears the service's settings-open flag and lets the base class
     * dismiss. It then forwards the same dialog to the host activity when that activity implements
     * OnDismissListener.
     */
    @Override
    public final void onDismiss(@NonNull DialogInterface dialog) {
        try {
            rootView.getViewTreeObserver().removeOnWindowFocusChangeListener(focusListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LinphoneService.setSettingsOpen(false);
        super.onDismiss(dialog);
        FragmentActivity activity = this.getActivity();

        if (activity instanceof DialogInterface.OnDismissListener) {
            DialogInterface.OnDismissListener onDismissListener = (DialogInterface.OnDismissListener) activity;
            onDismissListener.onDismiss(dialog);
        }
    }

    /**
     * Removing before adding keeps at most one registration, since onCreateView already added the
     * listener before the first resume.
     */
    @Override
    public final void onResume() {
        super.onResume();
        try {
            rootView.getViewTreeObserver().removeOnWindowFocusChangeListener(focusListener);
            rootView.getViewTreeObserver().addOnWindowFocusChangeListener(focusListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A showing alert dialog is closed before the fragment pauses, and the focus listener stays
     * detached until onResume adds it again.
     */
    @Override
    public final void onPause() {
        if (null != alertDialog && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        try {
            rootView.getViewTreeObserver().removeOnWindowFocusChangeListener(focusListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }
}
