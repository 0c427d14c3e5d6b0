/*
 * Hosts the sign-in screens in one container and moves between them with showFragment, keeping the
 * current screen and the one Back returns to. The static instance, appContext and mfaHandler let
 * other code reach the live activity, and isActive is true only between onResume and onPause.
 * Network replies can arrive off the main thread, so the steps that change screens, show messages
 * or finish the login post to the UI thread first. A successful login stores the session in plain
 * and encrypted preferences, may register a SIP account on the Linphone core, then starts
 * LinphoneActivity and finishes this activity.
 */
package com.lanralin.snapmobileandroid.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.tabs.details.PasswordAuthFragment;
import com.lanralin.snapmobileandroid.utilities.CallEventLogger;
import com.lanralin.snapmobileandroid.utilities.ErrorCallback;
import com.lanralin.snapmobileandroid.utilities.SharedPreferencesUtility;
import com.lanralin.snapmobileandroid.utilities.StringCallback;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

import api.ApiClient;
import app.calls.AppState;
import app.calls.CallHistoryFragment;
import app.calls.SsoEnrolmentFragment;
import app.calls.SubscriberChooserFragment;
import app.listeners.LinphoneManager;
import app.session.UserSession;
import com.android.volley.VolleyError;
import config.AppConfigManager;
import logging.Logger2;

import java.util.HashMap;

import org.json.JSONObject;
import org.linphone.LinphoneActivity;
import org.linphone.core.Account;
import org.linphone.core.AccountParams;
import org.linphone.core.Address;
import org.linphone.core.AuthInfo;
import org.linphone.core.Core;
import org.linphone.core.Factory;
import org.linphone.core.TransportType;

/**
 * Host of the login screens: LoginFragment (licence lookup, password and SSO sign-in), the
 * subscriber chooser, the SSO enrolment form (SsoEnrolmentFragment) and the MFA password step
 * (PasswordAuthFragment). At the end of the login chain onLoginSuccess registers the SIP account
 * and opens the main shell, as the launcher's finishLogin does.
 */
public class LoginActivity extends AppCompatActivity {
    private static final String TAG = "LoginActivity";

    /** Told when a token answer asks for the MFA password. */
    public interface MfaHandler {
        void handleMfaRequired(JSONObject json);
    }

    /**
     * Set in onCreate and onResume. onDestroy clears it only while it still points to this
     * activity, so an older instance being destroyed does not clear a newer one.
     */
    public static LoginActivity instance;
    public static Context appContext;
    public static MfaHandler mfaHandler;
    /**
     * Tracks only the resumed state; isActive also needs instance to be set.
     */
    private static boolean active;

    /**
     * The screen last passed to showFragment; onBackPressed and onActivityResult route by it.
     */
    public Fragment currentFragment;
    /** The screen the SSO enrolment form goes back to. */
    public Fragment savedFragment;
    /**
     * Kept current by showFragment so that callbacks reach the login form; showLoginError checks
     * isAdded because the form may have been replaced since.
     */
    public LoginFragment loginFragment;
    /** Shows the form instead of signing in with the stored login. */
    public boolean skipAutoLogin;
    /** The login refreshes a session that expired (Google sign-in is run again silently). */
    public boolean refreshSession;

    public static boolean isActive() {
        return instance != null && active;
    }

    /**
     * MFA handling is offered only while this activity is resumed and its handler is set.
     */
    public static boolean isMfaEnabled() {
        return isActive() && mfaHandler != null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        appContext = getApplicationContext();
        // Without a stored session the login fills an empty one (the launcher leaves null).
        if (UserSession.instance == null) {
            // Later steps read UserSession.instance fields without null checks, so an empty
            // session is created here first.
            UserSession.instance = new UserSession();
        }
        setContentView(R.layout.activity_login);
        Intent intent = getIntent();
        // A missing intent or missing extra reads as false for both flags.
        skipAutoLogin = intent != null && intent.getBooleanExtra("explicit_logout", false);
        refreshSession = intent != null && intent.getBooleanExtra("refresh_session", false);
        // The registered handler marks the MFA step as a refresh, unlike the public one-argument
        // handleMfa, which passes false.
        mfaHandler = json -> handleMfa(json, true);
        // On recreation the fragment manager restores the last screen itself, so a new
        // LoginFragment is added only on first creation; currentFragment and loginFragment then
        // stay null until showFragment runs.
        if (savedInstanceState == null) {
            LoginFragment fragment = new LoginFragment();
            loginFragment = fragment;
            showFragment(fragment);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        instance = this;
        active = true;
    }

    @Override
    protected void onPause() {
        active = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
            mfaHandler = null;
        }
        super.onDestroy();
    }

    public final void showFragment(Fragment fragment) {
        if (fragment == null) {
            return;
        }
        currentFragment = fragment;
        // Any LoginFragment that is shown becomes the one later callbacks use.
        if (fragment instanceof LoginFragment) {
            loginFragment = (LoginFragment) fragment;
        }
        // commitAllowingStateLoss lets callbacks that arrive after the state is saved still switch
        // screens, but such a switch is lost if the activity is then recreated.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.login_fragment_container, fragment)
                .commitAllowingStateLoss();
    }

    public final void showMessage(String text) {
        if (text == null) {
            return;
        }
        // Posted to the UI thread so network callbacks can call this directly; the snackbar is
        // anchored on the fragment container.
        runOnUiThread(() -> Snackbar.make(findViewById(R.id.login_fragment_container), text, Snackbar.LENGTH_LONG).show());
    }

    /** A login step failed: the form shows again with the error. */
    public final void showLoginError(boolean isRefresh, boolean isSso) {
        runOnUiThread(() -> {
            Logger2.logError(TAG, "login failed, refresh: " + isRefresh + ", sso: " + isSso);
            // Setting skipAutoLogin makes the form that shows again wait for the user instead of
            // signing in with the stored login.
            skipAutoLogin = true;
            LoginFragment fragment = loginFragment;
            // A form that is not attached is replaced by a new one, flagged through its arguments.
            // An attached form is updated in place by hiding its splash and loading views.
            if (fragment == null || !fragment.isAdded()) {
                fragment = new LoginFragment();
                Bundle args = new Bundle();
                args.putBoolean("loginAlreadyAttempted", true);
                fragment.setArguments(args);
                showFragment(fragment);
            } else {
                fragment.loginAlreadyAttempted = true;
                fragment.hideSplashScreen();
                fragment.loadingLayout.setVisibility(android.view.View.GONE);
            }
            showMessage(getString(isSso ? R.string.error_getting_account : R.string.login_failed));
        });
    }

    /** The token answer asks for the MFA password: the password step opens. */
    public final void handleMfa(JSONObject json) {
        handleMfa(json, false);
    }

    public final void handleMfa(JSONObject json, boolean isRefresh) {
        runOnUiThread(() -> {
            Bundle args = new Bundle();
            args.putBoolean("isGoogle", loginFragment != null && loginFragment.isGoogle);
            args.putBoolean("isRefresh", isRefresh);
            // Client id and secret come from LoginFragment's static fields when they are
            // non-empty, else from the session. For example, an empty LoginFragment.clientId falls
            // back to UserSession.instance.clientId.
            args.putString("clientID", LoginFragment.clientId != null && LoginFragment.clientId.length() > 0 ? LoginFragment.clientId : UserSession.instance.clientId);
            args.putString("clientSecret", LoginFragment.clientSecret != null && LoginFragment.clientSecret.length() > 0 ? LoginFragment.clientSecret : UserSession.instance.clientSecret);
            // The null fallback leaves the token null when the answer has no access_token.
            args.putString("accessToken", json.optString("access_token", null));
            // The login comes from "login", else "uid", else the session's username.
            String login = json.optString("login", json.optString("uid", UserSession.instance.username));
            args.putString("user_login", login);
            PasswordAuthFragment fragment = new PasswordAuthFragment();
            fragment.setArguments(args);
            // The current screen is saved before the switch, so Back from the password step
            // returns to it.
            savedFragment = currentFragment;
            showFragment(fragment);
        });
    }

    /** The SSO account has no subscriber: the enrolment form (username, password) opens. */
    public final void onNoSubscriber(String idToken, boolean fromChooser, boolean isGoogle) {
        showEnrolmentForm(idToken, fromChooser, isGoogle);
    }

    /** From the subscriber chooser: sign in with another subscriber through the enrolment form. */
    public final void startTokenLogin(String token, boolean fromChooser, boolean isGoogle) {
        showEnrolmentForm(token, fromChooser, isGoogle);
    }

    /**
     * Both onNoSubscriber and startTokenLogin end here; the "subscriber" argument tells the form
     * whether it was opened from the chooser.
     */
    private void showEnrolmentForm(String token, boolean fromChooser, boolean isGoogle) {
        runOnUiThread(() -> {
            Bundle args = new Bundle();
            args.putBoolean("subscriber", fromChooser);
            args.putBoolean("isGoogle", isGoogle);
            args.putString("token", token);
            SsoEnrolmentFragment fragment = new SsoEnrolmentFragment();
            fragment.setArguments(args);
            savedFragment = currentFragment;
            showFragment(fragment);
        });
    }

    /**
     * A subscriber was picked in the chooser: the SSO token is exchanged for that subscriber's
     * API tokens, and the login goes on as for a single subscriber.
     */
    public final void loginAsSubscriber(String login) {
        String token = null;
        boolean isGoogle = false;
        // The token comes from the chooser when it is the current screen, else from the login
        // form; with neither, the token stays null and isGoogle stays false.
        if (currentFragment instanceof SubscriberChooserFragment) {
            token = ((SubscriberChooserFragment) currentFragment).token;
            isGoogle = ((SubscriberChooserFragment) currentFragment).isGoogle;
        } else if (loginFragment != null) {
            token = loginFragment.idToken;
            isGoogle = loginFragment.isGoogle;
        }
        HashMap<String, String> params = new HashMap<>();
        // The grant type follows the provider flag: "google" when it is set, "office" otherwise.
        params.put("grant_type", isGoogle ? "google" : "office");
        params.put("client_id", LoginFragment.clientId);
        params.put("client_secret", LoginFragment.clientSecret);
        params.put("idtoken", token);
        params.put("username", login);
        // "oauth2/token/" is appended directly to baseUrl with no separator added.
        String url = UserSession.instance.baseUrl + "oauth2/token/";
        StringCallback onResult = (requestCode, extra, response) -> {
            try {
                // Without a login form, a new, unattached LoginFragment is created only to run the
                // single-subscriber login with this activity.
                LoginFragment fragment = loginFragment != null ? loginFragment : new LoginFragment();
                fragment.loginWithSingleSubscriber(new JSONObject(response), this);
            } catch (Exception e) {
                showLoginError(false, true);
            }
        };
        ErrorCallback onError = (VolleyError error, int requestCode, Object extra) -> showLoginError(false, true);
        VolleyUtility.sendRequestSimple(this, url, params, onResult, onError, (response, requestCode, extra) -> { });
    }

    /**
     * Checks the server: the licence lookup gives the API host, then its version is read.
     * LoginActivityCallbacks report the outcome to onServerCheckFinished.
     */
    public final void checkServer(boolean keepSignedIn) {
        // Two LoginActivityCallbacks, kinds 0 and 1, go to registerDevice, and both carry
        // keepSignedIn through to onServerCheckFinished.
        LoginHelper.registerDevice(this, new LoginActivityCallbacks(this, keepSignedIn, 0),
                new LoginActivityCallbacks(this, keepSignedIn, 1), null);
    }

    /** The network came back: the server is checked again. */
    public final void onNetworkStateChanged(boolean connected) {
        // Only a reconnect while this activity is resumed checks the server again, and it always
        // passes keepSignedIn as true.
        if (connected && isActive()) {
            checkServer(true);
        }
    }

    /** With a reachable server the login screen tries again; else the user is told. */
    public final void onServerCheckFinished(boolean ok, boolean keepSignedIn) {
        runOnUiThread(() -> {
            if (ok) {
                // Branding reloads only when keepSignedIn is set and the form is attached;
                // otherwise a successful check changes nothing on screen.
                if (loginFragment != null && loginFragment.isAdded() && keepSignedIn) {
                    loginFragment.loadBranding();
                }
            } else {
                showMessage(getString(R.string.invalid_hostname));
            }
        });
    }

    /**
     * End of the login chain: stores the login as the launcher does, registers the SIP account of
     * the session on the core and opens the main shell.
     */
    public final void onLoginSuccess(boolean registerAccount) {
        runOnUiThread(() -> {
            UserSession session = UserSession.instance;
            Logger2.logInfo(TAG, "login complete for " + session.username);
            // The login is stored before the account is registered and before LinphoneActivity
            // starts.
            storeLogin(session);
            if (registerAccount) {
                registerSipAccount(session);
            }
            // A failure while offering the credentials to Smart Lock is logged and does not stop
            // the login.
            try {
                if (loginFragment != null) {
                    loginFragment.requestSmartLockCredentials();
                }
            } catch (Exception e) {
                Logger2.logError(TAG, "Smart Lock save: " + e.getMessage());
            }
            // Both tab indexes are set to 1 before the main shell starts.
            AppState.currentTab = 1;
            CallHistoryFragment.currentTab = 1;
            CallEventLogger.onLoginCompleted(this);
            Intent intent = new Intent(this, LinphoneActivity.class);
            // Extras of the launching intent are passed on, except explicit_logout, so that flag
            // does not reach LinphoneActivity.
            if (getIntent() != null && getIntent().getExtras() != null) {
                intent.putExtras(getIntent().getExtras());
                intent.removeExtra("explicit_logout");
            }
            startActivity(intent);
            finish();
        });
    }

    private void storeLogin(UserSession session) {
        SharedPreferences prefs = getSharedPreferences(getString(R.string.preferences_file), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(getString(R.string.preference_pbx_url), session.baseUrl);
        editor.putString(getString(R.string.preference_server_name), UserSession.getServerName());
        editor.putString(getString(R.string.preference_domain), UserSession.getDomain());
        editor.putString(getString(R.string.preference_user), session.username);
        editor.putString(getString(R.string.preference_password), session.password);
        editor.putString(getString(R.string.preference_client_id), session.clientId);
        editor.putString(getString(R.string.preference_client_secret), session.clientSecret);
        // The stored expiry is one hour from now, in seconds: a current time of 1000 s stores
        // 4600.
        editor.putLong(getString(R.string.preference_token_expiry_time), (System.currentTimeMillis() / 1000) + 3600);
        // The flag is written as both "loggedin" and "logged_in" here, and as "logged_in" again in
        // the default preferences, so code reading any of these keys sees the login.
        editor.putBoolean("loggedin", true);
        editor.putBoolean(getString(R.string.preference_chat_enabled), UserSession.isChatEnabled(this));
        editor.putBoolean("logged_in", true);
        editor.apply();
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("logged_in", true).apply();
        // Tokens go to encrypted preferences; if those cannot be created, the error is logged and
        // the login still completes.
        try {
            SharedPreferences secure = SharedPreferencesUtility.createEncryptedPreferences(this);
            secure.edit().putString(getString(R.string.preference_server_name), UserSession.getServerName()).apply();
            secure.edit().putString("refreshtoken", ApiClient.refreshToken).apply();
            secure.edit().putString("accesstoken", ApiClient.accessToken).apply();
        } catch (Exception e) {
            Logger2.logError(TAG, "cannot store tokens: " + e.getMessage());
        }
    }

    /** Adds the session's SIP account to the core, as the launcher does for a stored session. */
    private void registerSipAccount(UserSession session) {
        // Without a core, one is created and started first. If there is still no core, or the
        // session has no SIP address, no account is added.
        Core core = LinphoneManager.getCore();
        if (core == null) {
            LinphoneManager.createAndStart(getApplicationContext(), true);
            core = LinphoneManager.getCore();
        }
        if (core == null || session.sipAddress == null || session.sipAddress.isEmpty()) {
            return;
        }
        AppConfigManager.getInstance().disableStun();
        String username = session.sipAddress;
        String domain = session.sipDomain;
        TransportType transport = session.transportType;
        // The arguments follow createAuthInfo's order: username, user id, password, ha1, realm,
        // domain and algorithm, with ha1, realm and algorithm left null.
        AuthInfo info = Factory.instance().createAuthInfo(username, UserSession.getUserAtDomain(), session.authenticationKey, null, null, domain, null);
        AccountParams params = core.createAccountParams();
        Address identity = Factory.instance().createAddress("sip:" + username + "@" + domain);
        if (identity != null) {
            identity.setDisplayName(session.displayName);
        }
        params.setIdentityAddress(identity);
        // The server host is session.unusedText when set, else the SIP domain, and the port is
        // added only when non-empty. For example, host sip1 with port 5061 over TLS gives
        // <sip:sip1:5061;transport=tls>.
        String host = session.unusedText == null || session.unusedText.isEmpty() ? domain : session.unusedText;
        String port = session.unusedSecondText;
        String server = "<sip:" + host + (port != null && !port.isEmpty() ? ":" + port : "") + ";transport=" + transport.name().toLowerCase() + ">";
        Address serverAddress = Factory.instance().createAddress(server);
        if (serverAddress != null) {
            serverAddress.setTransport(transport);
        }
        params.setServerAddress(serverAddress);
        // DNS search stays on when no port is given or session.unusedFlagT is set; a fixed port
        // with the flag clear turns it off.
        core.setDnsSearchEnabled(port == null || port.isEmpty() || session.unusedFlagT);
        params.setPushNotificationAllowed(false);
        params.setRegisterEnabled(true);
        Account account = core.createAccount(params);
        // The auth info, the account and the default account are all set on the core before start,
        // so the first registration has its credentials.
        core.addAuthInfo(info);
        core.addAccount(account);
        core.setDefaultAccount(account);
        core.start();
        LinphoneActivity.currentSipUser = username;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 34: Smart Lock found a saved login and the user picked it; 35: a login was saved.
        if (requestCode == 34) {
            // A cancelled pick, missing data or a missing form leaves the login form as it is.
            if (resultCode == RESULT_OK && data != null && loginFragment != null) {
                com.google.android.gms.auth.api.credentials.Credential credential =
                        data.getParcelableExtra(com.google.android.gms.auth.api.credentials.Credential.EXTRA_KEY);
                loginFragment.onCredentialRetrieved(credential);
            }
        } else if (requestCode == 35) {
            Logger2.logDebug(TAG, "Smart Lock save " + (resultCode == RESULT_OK ? "done" : "cancelled"));
        } else if (currentFragment != null) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back returns to the saved screen once. savedFragment is then cleared, so a second Back,
        // or Back on the login form, goes to the default handling.
        if (currentFragment != null && !(currentFragment instanceof LoginFragment) && savedFragment != null) {
            Fragment back = savedFragment;
            savedFragment = null;
            showFragment(back);
            return;
        }
        super.onBackPressed();
    }
}
