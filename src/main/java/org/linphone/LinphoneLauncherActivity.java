/*
 * Launches the app: onCreate wipes stored data when the saved app version differs from the
 * built-in one, then either starts the background service and a legacy migration or calls
 * routeToNextScreen directly. routeToNextScreen reloads UserSession.instance and picks between
 * login, an incoming or active call screen and the main activity; when no UI configs are stored it
 * first registers the session's SIP account with the Linphone core and starts a login. finishLogin
 * writes the session and tokens to the preference stores and opens the main activity. Much state
 * is shared through static fields of other classes, such as UserSession.instance and cached
 * preferences.
 */
package org.linphone;

import migration.LegacyHelper;

import logging.Logger2;

import api.ApiClient;

import app.calls.AppState;
import app.calls.CallHistoryFragment;

import app.dialogs.BaseActivity;

import app.listeners.LinphoneManager;

import app.session.UserSession;

import androidx.core.content.ContextCompat;


import app.text.StringFormatter;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.lanralin.snapmobileandroid.fragments.tabs.ChatAndSMSFragment;
import com.lanralin.snapmobileandroid.login.LoginActivity;
import com.lanralin.snapmobileandroid.login.LoginFragment;
import com.lanralin.snapmobileandroid.utilities.CallEventLogger;
import com.lanralin.snapmobileandroid.utilities.SharedPreferencesUtility;

import config.AppConfigManager;

import java.io.File;

import org.json.JSONArray;
import org.linphone.call.CallActivity;
import org.linphone.call.CallIncomingActivity;
import org.linphone.core.Account;
import org.linphone.core.AccountParams;
import org.linphone.core.Address;
import org.linphone.core.AuthInfo;
import org.linphone.core.Core;
import org.linphone.core.Factory;
import org.linphone.core.TransportType;

public class LinphoneLauncherActivity extends BaseActivity {

    /**
     * Set to this activity in onCreate; nothing in this class clears it.
     */
    public static LinphoneLauncherActivity instance;
    /**
     * Created in onCreate before the service check, so it exists on both the service-start path
     * and the routing path.
     */
    public Handler handler;

    // Recursively deletes the files below a directory, returning whether every delete succeeded
    public static boolean deleteRecursively(File file) {
        boolean zReturnVal = true;
        // Directories themselves are not deleted, only the files beneath them, so the folder tree
        // stays in place; a null listing, which File.list returns on an I/O error, counts as
        // success.
        if (file.isDirectory()) {
            String[] files = file.list();
            if (files != null) {
                for (String str : files) {
                    // The recursive call comes before && so it is never short-circuited: after one
                    // failure the remaining entries are still deleted and the result stays false.
                    zReturnVal = deleteRecursively(new File(file, str)) && zReturnVal;
                }
            }
        } else {
            zReturnVal = file.delete();
        }
        return zReturnVal;
    }

    /**
     * Copies action, number, callername and callId from the given extras and adds GoToCall=true; a
     * missing key is copied as null. The argument must be non-null.
     */
    public static Bundle createCallBundle(Bundle i) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("GoToCall", true);
        bundle.putString("action", i.getString("action"));
        bundle.putString("number", i.getString("number"));
        bundle.putString("callername", i.getString("callername"));
        bundle.putString("callId", i.getString("callId"));
        return bundle;
    }

    /**
     * Both arguments null gives an empty bundle; otherwise the seven session keys are copied from
     * the extras when present, and the intent's data URI is reduced to its digits.
     */
    public static Bundle createStartBundle(Intent theIntent, Bundle theExtras) {
        if (theIntent == null && theExtras == null) {
            return new Bundle();
        }
        Bundle bundle = new Bundle();
        if (theExtras != null) {
            bundle.putString("starting_screen", theExtras.getString("starting_screen"));
            bundle.putString("session_id", theExtras.getString("session_id"));
            bundle.putString("timestamp", theExtras.getString("timestamp"));
            bundle.putString("number", theExtras.getString("number"));
            bundle.putString("participants", theExtras.getString("participants"));
            bundle.putString("session_name", theExtras.getString("session_name"));
            bundle.putString("smsani", theExtras.getString("smsani"));
        }
        // Strips every non-digit from the data URI: tel:+44 20 7946 0000 becomes 442079460000. A
        // URI with no digits yields an empty string, which is not null and so still reaches
        // pendingDialNumber.
        String strReplaceAll = (theIntent == null || theIntent.getData() == null) ? null : theIntent.getData().toString().replaceAll("\\D", "");
        bundle.putString("NumberToDial", strReplaceAll);
        if (strReplaceAll != null) {
            // Stored in a static field of LinphoneActivity as well as in the returned bundle.
            LinphoneActivity.pendingDialNumber = strReplaceAll;
        }
        return bundle;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // Portrait is locked only when this boolean resource is true.
        if (getResources().getBoolean(2131034147)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(2131558602);

        /* CHECK APP VERSION */
        try {
            // The stored version is compared with this hard-coded string; a missing stored value
            // counts as a change, so a first launch also triggers the wipe.
            String currentAppVersion = "4.0.4";
            String savedAppVersion = SharedPreferencesUtility.createEncryptedPreferences(this).getString("app_version", null);

            if (savedAppVersion == null || !savedAppVersion.equals(currentAppVersion)) {
                // App version changed, clear app data
                Logger2.logInfo("LinphoneLauncherActivity", "App version changed, went from " + savedAppVersion + " to " + currentAppVersion);
                // clearAppData empties the encrypted preferences, so the new version must be
                // written after it; written before, it would be erased and the wipe would repeat
                // on every launch.
                clearAppData();
                SharedPreferencesUtility.createEncryptedPreferences(this).edit().putString("app_version", currentAppVersion).apply();
            }
        } catch (Exception e) {
            // Any failure, including opening the encrypted preferences, is only logged; the
            // version is then not saved and the check runs again on the next launch.
            Logger2.logError("LinphoneLauncherActivity", "Cannot clear app data");
            e.printStackTrace();
        }


        handler = new Handler();
        KeyguardManager kgMgr = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // When the service is not running and the screen is unlocked, the service and the legacy
        // migration start and onCreate returns without routing; otherwise routing happens at once.
        if (!LinphoneService.isReady() && !kgMgr.isKeyguardLocked()) {
            try {
                startService(new Intent(Intent.ACTION_MAIN).setClass(this, LinphoneService.class));
                LegacyHelper migration = new LegacyHelper(this);
                migration.start();
                return;
            } catch (Exception e) {
                // A failure starting the service or the migration is printed, and onCreate still
                // returns without calling routeToNextScreen.
                e.printStackTrace();
                return;
            }
        }
        routeToNextScreen();
    }

    /**
     * Resets stored app data while keeping a few values: vibration, the stored user, phone
     * contacts, mobile number and mic gain.
     */
    public final void clearAppData() {
        // Delete Cache
        File cacheDir = getCacheDir();
        // The cache directory's parent is the app's data directory, so every entry there except
        // lib, including preference and database files, goes to deleteRecursively.
        if (cacheDir != null && cacheDir.getParent() != null) {
            File parentDirectory = new File(cacheDir.getParent());
            if (parentDirectory.exists()) {
                String[] list = parentDirectory.list();
                if (list != null) {
                    for (String str : list) {
                        // Skip the native library directory
                        if (!str.equals("lib")) {
                            deleteRecursively(new File(parentDirectory, str));
                        }
                    }
                }
            }
        }

        // Delete the default shared preferences, but save vibration
        SharedPreferences configPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Read before the clear so it can be written back; defaults to true when absent.
        boolean savedVibration = SharedPreferencesUtility.getBooleanSafe(configPrefs, "vibration.enable", true);
        configPrefs.edit().clear().apply();
        // Written in a separate edit after the clear, leaving this restored key as the only one in
        // the default preferences.
        configPrefs.edit().putBoolean("vibration.enable", savedVibration).apply();

        // Clear the encrypted shared preferences, keeping only user and phone_contacts
        try {
            SharedPreferences encryptedPrefs = SharedPreferencesUtility.createEncryptedPreferences(this);
            // Both values are read before clearing; a key that was missing gets null passed back
            // to putString.
            String savedUser = SharedPreferencesUtility.getStringSafe(encryptedPrefs, "user", null);
            String savedPhoneContacts = SharedPreferencesUtility.getStringSafe(encryptedPrefs, "phone_contacts", null);
            SharedPreferences.Editor toolBarCacheEditor = encryptedPrefs.edit();
            toolBarCacheEditor.clear();
            toolBarCacheEditor.apply();

            // restore
            SharedPreferences.Editor userEditor = encryptedPrefs.edit();
            userEditor.putString("user", savedUser);
            userEditor.apply();

            SharedPreferences.Editor phoneContactsEditor = encryptedPrefs.edit();
            phoneContactsEditor.putString("phone_contacts", savedPhoneContacts);
            phoneContactsEditor.apply();

            // Replaces UserSession.instance after the wipe instead of keeping the old in-memory
            // session.
            UserSession.instance = CallEventLogger.loadSession(this);
        } catch (Exception e) {
            // A failure here leaves the encrypted store partly reset, and the app-config reset
            // below still runs.
            e.printStackTrace();
        }

        SharedPreferences appConfigPrefs = getSharedPreferences(getString(R.string.preferences_file), Context.MODE_PRIVATE);
        String savedMobileNumber = SharedPreferencesUtility.getStringSafe(appConfigPrefs, "mobile number", null);
        // Mobile number and mic gain are read before the clear and restored after it, while
        // image_permission is reset to false rather than kept.
        float savedGainDb = SharedPreferencesUtility.getMicGainDb(appConfigPrefs);
        appConfigPrefs.edit().clear().apply();
        appConfigPrefs.edit().putString("mobile number", savedMobileNumber).apply();
        appConfigPrefs.edit().putFloat("mic_gain_db", savedGainDb).apply();
        appConfigPrefs.edit().putBoolean("image_permission", false).apply();
    }


    /**
     * Persists the completed login and opens the main activity. UserSession.instance must be
     * non-null on entry, as baseUrl is read from it directly; the other session fields fall back
     * to null.
     */
    public final void finishLogin() {
        Logger2.logInfo("LinphoneLauncherActivity", "New refresh token received");
        Logger2.logEvent("LinphoneLauncherActivity", "User called finishLogin");
        SharedPreferences tempPreferences = getSharedPreferences(getString(R.string.preferences_file), Context.MODE_PRIVATE);
        SharedPreferences.Editor tempPreferencesEditor = tempPreferences.edit();
        tempPreferencesEditor.putString(getString(R.string.preference_pbx_url), UserSession.instance.baseUrl);
        tempPreferencesEditor.putString(getString(R.string.preference_server_name), UserSession.getServerName());
        tempPreferencesEditor.putString(getString(R.string.preference_domain), UserSession.getDomain());
        tempPreferencesEditor.putString(getString(R.string.preference_user), (UserSession.instance != null ? UserSession.instance.username : null));
        tempPreferencesEditor.putString(getString(R.string.preference_password), (UserSession.instance != null ? UserSession.instance.password : null));
        tempPreferencesEditor.putString(getString(R.string.preference_client_id), (UserSession.instance != null ? UserSession.instance.clientId : null));
        tempPreferencesEditor.putString(getString(R.string.preference_client_secret), (UserSession.instance != null ? UserSession.instance.clientSecret : null));
        // Expiry is stored in seconds, one hour ahead: at currentTimeMillis 5,000,000 the value is
        // 5,000 + 3,600 = 8,600.
        tempPreferencesEditor.putLong(getString(R.string.preference_token_expiry_time), (System.currentTimeMillis() / 1000) + 3600);
        // The logged-in state goes under both loggedin and logged_in here and under logged_in in
        // the default preferences, so both keys and both stores report it.
        tempPreferencesEditor.putBoolean("loggedin", true);
        tempPreferencesEditor.putBoolean(getString(R.string.preference_chat_enabled), UserSession.isChatEnabled(this));
        tempPreferencesEditor.putBoolean("logged_in", true);
        tempPreferencesEditor.apply();
        SharedPreferences.Editor tempPreferencesEditorDefault = PreferenceManager.getDefaultSharedPreferences(this).edit();
        tempPreferencesEditorDefault.putBoolean("logged_in", true);
        tempPreferencesEditorDefault.apply();
        try {
            // Server name comes from LoginFragment's static field and the tokens from ApiClient's,
            // not from UserSession; if the encrypted store cannot be opened, none of the three is
            // saved and the method continues.
            SharedPreferences encryptedPrefs = SharedPreferencesUtility.createEncryptedPreferences(this);
            SharedPreferences.Editor tempLoginPreferencesEditor = encryptedPrefs.edit();
            tempLoginPreferencesEditor.putString(getString(R.string.preference_server_name), LoginFragment.serverName);
            tempLoginPreferencesEditor.apply();

            SharedPreferences.Editor tempLoginPreferencesEditorRefreshToken = encryptedPrefs.edit();
            tempLoginPreferencesEditorRefreshToken.putString("refreshtoken", ApiClient.refreshToken);
            tempLoginPreferencesEditorRefreshToken.apply();

            SharedPreferences.Editor tempLoginPreferencesEditorAccessToken = encryptedPrefs.edit();
            tempLoginPreferencesEditorAccessToken.putString("accesstoken", ApiClient.accessToken);
            tempLoginPreferencesEditorAccessToken.apply();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Resets the tab state held in static fields of three screens to 1 before the main
        // activity starts.
        AppState.currentTab = 1;
        try {
            ChatAndSMSFragment.state = 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        CallHistoryFragment.currentTab = 1;
        CallEventLogger.onLoginCompleted(this);
        startActivity(new Intent().setClass(this, LinphoneActivity.class));
        // finish removes the launcher, so Back from the main activity does not return to it.
        finish();
    }

    /**
     * Reloads the session, then takes exactly one of four routes: login, incoming call, main
     * screen (possibly registering the SIP account first) or active call;
     * LinphoneManager.ensureStarted is attempted after any of them.
     */
    public final void routeToNextScreen() {
        Intent i;
        Bundle extras = (getIntent() == null || getIntent().getExtras() == null) ? null : getIntent().getExtras();

        UserSession.instance = CallEventLogger.loadSession(this);

        // Login is forced when the resource flag is set and first_remote_provisioning is true (its
        // default), when no session loaded, or when the session's sipDomain is empty.
        if ((getResources().getBoolean(2131034128) && AppConfigManager.getInstance().getConfig().getBool("app", "first_remote_provisioning", true))
                || UserSession.instance == null
                || UserSession.instance.sipDomain.isEmpty()) {
            Logger2.logInfo("LinphoneLauncherActivity", "ERROR 1, kicking to login");
            i = new Intent(this, LoginActivity.class);
            i.putExtras(createStartBundle(getIntent(), extras));
            startActivity(i);

        } else if (extras != null && extras.getString("action") != null && extras.getString("action").equals("ring") && ContextCompat.checkSelfPermission(this, "android.permission.RECORD_AUDIO") == 0) {
            // Reached only for action ring with RECORD_AUDIO granted (checkSelfPermission returns
            // 0 when granted); ring without the permission also fails the next test and falls to
            // the main route.
            Logger2.logInfo("LinphoneLauncherActivity", "Starting incoming call activity");
            i = new Intent(this, CallIncomingActivity.class);
            i.putExtras(createCallBundle(extras));
            startActivity(i);

        } else if (extras == null || extras.getString("action") == null || !extras.getString("action").equals("answer") || ContextCompat.checkSelfPermission(this, "android.permission.RECORD_AUDIO") != 0) {

            // Load the stored UI configs
            JSONArray storedUIConfigs = SharedPreferencesUtility.getUiConfigs(this);

            // The main route covers every case except action answer with RECORD_AUDIO granted: for
            // example no extras, any other action, or answer without the permission.
            String storedSMSNumbers;
            try {
                // uiConfigsText caches the sms_numbers value: only while it is null is the
                // encrypted store opened, itself cached, and read, so later calls skip the read.
                storedSMSNumbers = SharedPreferencesUtility.uiConfigsText;
                if (storedSMSNumbers == null) {
                    if (SharedPreferencesUtility.encryptedPreferences == null) {
                        SharedPreferencesUtility.encryptedPreferences = SharedPreferencesUtility.createEncryptedPreferences(this);
                    }
                    storedSMSNumbers = SharedPreferencesUtility.getStringSafe(SharedPreferencesUtility.encryptedPreferences, "sms_numbers", null);
                    SharedPreferencesUtility.uiConfigsText = storedSMSNumbers;
                }
            } catch (Exception e) {
                // On any failure the numbers are treated as absent; the fetch below still runs.
                Logger2.logError("SharedPreferencesUtility", "Error in getting shared preferences:");
                storedSMSNumbers = null;
                e.printStackTrace();
            }

            if (storedSMSNumbers != null) {
                UserSession.instance.getClass();
                UserSession.parseSmsNumbers(storedSMSNumbers);
            }
            // Runs whether or not stored numbers were parsed; UserSession.instance is non-null
            // here because a null session takes the login route.
            UserSession.instance.fetchSmsNumbers(getApplicationContext(), false, false);

            // With stored UI configs the main activity opens directly; without them the SIP
            // account is registered and login starts, and this method opens no screen.
            if (storedUIConfigs != null) {
                Log.d("LinphoneLauncherActivity", "onCreate: UIConfigs are not null");
                Logger2.logInfo("LinphoneLauncherActivity", "Starting main Linphone activity");
                i = new Intent(this, LinphoneActivity.class);
                i.putExtras(createStartBundle(getIntent(), extras));
                startActivity(i);
            } else {
                // Reloads the session again; its fields feed both the Linphone account and the
                // linphone_* keys saved below.
                UserSession.instance = CallEventLogger.loadSession(this);
                String username = UserSession.instance.sipAddress;
                String realm = UserSession.getUserAtDomain();
                String password = UserSession.instance.authenticationKey;
                String displayname = UserSession.instance.displayName;
                String prefix = "";
                String domain = UserSession.instance.sipDomain;
                TransportType transport = UserSession.instance.transportType;

                // The password is masked in the log; the other values are logged as they are, and
                // prefix is always empty.
                Logger2.logInfo("GenericLogin", "Username: " + username + ", UserID: " + realm + ", Password: ***" + ", DisplayName: " + displayname + ", Prefix: " + prefix + ", Domain: " + domain);

                // Register the SIP account with Linphone
                Core lc = LinphoneManager.getCore();
                // With no core, nothing is registered, saved or logged in, and control falls
                // through to ensureStarted.
                if (lc != null) {
                    AppConfigManager config = AppConfigManager.getInstance();
                    config.disableStun();


                    Factory factory = Factory.instance();
                    // The value held in realm is passed in the second position, the one the log
                    // above labels UserID.
                    AuthInfo info = factory.createAuthInfo(username, realm, password, null, null, domain, null);

                    // Create account
                    AccountParams accountParams = lc.createAccountParams();
                    String identity = StringFormatter.concat("sip:", username, "@", domain);
                    Address identityAddress = Factory.instance().createAddress(identity);
                    if (identityAddress != null) {
                        identityAddress.setDisplayName(displayname);
                    }
                    accountParams.setIdentityAddress(identityAddress);

                    String serverAddr;
                    // unusedText is the host and unusedSecondText is added as the port only when
                    // non-empty, with the transport name lowercased: sip.example.com, 5061 and TLS
                    // give <sip:sip.example.com:5061;transport=tls>, and with no port
                    // <sip:sip.example.com;transport=tls>.
                    if (UserSession.instance.unusedSecondText != null &&
                            !UserSession.instance.unusedSecondText.equals("")) {
                        serverAddr = "<sip:" + UserSession.instance.unusedText + ":" + UserSession.instance.unusedSecondText + ";transport=" + transport.name().toLowerCase() + ">";
                    } else {
                        serverAddr = "<sip:" + UserSession.instance.unusedText + ";transport=" + transport.name().toLowerCase() + ">";
                    }

                    Address address = Factory.instance().createAddress(serverAddr);
                    if (address != null) {
                        address.setTransport(UserSession.instance.transportType);
                    }
                    accountParams.setServerAddress(address);

                    // DNS search is set back to true on every run first, so a false left by an
                    // earlier registration does not persist when the condition below no longer
                    // holds.
                    lc.setDnsSearchEnabled(true);
                    // Turn DNS search off when a port is set and no config is used
                    if (UserSession.instance.unusedSecondText != null && !UserSession.instance.unusedSecondText.equals("") && !UserSession.instance.unusedFlagT) {
                        lc.setDnsSearchEnabled(false);
                    }

                    accountParams.setPushNotificationAllowed(false);
                    accountParams.setRegisterEnabled(true);
                    // The account is built from the finished params; auth info is added to the
                    // core before the account, then the account becomes the default and the core
                    // starts.
                    Account account = lc.createAccount(accountParams);

                    lc.addAuthInfo(info);

                    // Finish updating account
                    lc.addAccount(account);
                    lc.setDefaultAccount(account);
                    lc.start();


                    try {
                        SharedPreferences encryptedPrefs = SharedPreferencesUtility.createEncryptedPreferences(this);
                        SharedPreferences.Editor tempEditor;

                        // Each value is written through its own editor and apply; the keys mirror
                        // the values just given to the core.
                        tempEditor = encryptedPrefs.edit();
                        tempEditor.putString("linphone_username", username);
                        tempEditor.apply();

                        tempEditor = encryptedPrefs.edit();
                        tempEditor.putString("linphone_user_id", realm);
                        tempEditor.apply();

                        tempEditor = encryptedPrefs.edit();
                        tempEditor.putString("linphone_password", password);
                        tempEditor.apply();

                        tempEditor = encryptedPrefs.edit();
                        tempEditor.putString("linphone_domain", domain);
                        tempEditor.apply();

                        tempEditor = encryptedPrefs.edit();
                        tempEditor.putString("linphone_display_name", displayname);
                        tempEditor.apply();

                        tempEditor = encryptedPrefs.edit();
                        tempEditor.putString("linphone_prefix", prefix);
                        tempEditor.apply();

                        SharedPreferences.Editor tempEditorGson = encryptedPrefs.edit();
                        // Transport is stored as the Gson JSON of the enum, or null when no
                        // transport is set.
                        String json = transport == null? null :new Gson().toJson(transport);
                        tempEditor = tempEditorGson;
                        tempEditor.putString("linphone_transport", json);
                        tempEditor.apply();

                        tempEditor = encryptedPrefs.edit();
                        tempEditor.putString("linphone_port", UserSession.instance.unusedSecondText);
                        tempEditor.apply();

                        tempEditor = encryptedPrefs.edit();
                        tempEditor.putString("linphone_srv", UserSession.instance.unusedText);
                        tempEditor.apply();

                        tempEditor = encryptedPrefs.edit();
                        tempEditor.putBoolean("linphone_using_config", UserSession.instance.unusedFlagT);
                        tempEditor.apply();
                    } catch (Exception e) {
                        // A failure stops the remaining writes but not the login below.
                        e.printStackTrace();
                    }
                    // Login starts only after the account has been added to the core and saved,
                    // using the session's password and tokens.
                    UserSession.instance.startLogin(UserSession.instance.password, UserSession.instance.accessToken, UserSession.instance.refreshToken, this, false, false);
                }
            }
        } else {
            // Only action answer with RECORD_AUDIO granted reaches here; it opens the active call
            // screen with the same call bundle the ring route builds.
            Logger2.logInfo("LinphoneLauncherActivity", "Starting call activity");
            i = new Intent(this, CallActivity.class);
            i.putExtras(createCallBundle(extras));
            startActivity(i);
        }
        // Runs after every route, including login; a RuntimeException is logged as the manager not
        // yet existing and swallowed, so the chosen route is unaffected.
        try {
            LinphoneManager linphoneManager = LinphoneManager.getInstance();
            linphoneManager.getClass();
            LinphoneManager.ensureStarted();
        } catch (RuntimeException e2) {
            e2.printStackTrace();
            Logger2.logError("LinphoneLauncherActivity", "LinphoneManager hasn't yet been created");
        }
    }
}
