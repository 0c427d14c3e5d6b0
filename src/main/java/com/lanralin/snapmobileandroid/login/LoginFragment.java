/*
 * Drives the login screen: it restores saved settings, gates everything behind an acceptance
 * dialog, and turns server and sign-in responses into a UserSession. On resume it reloads plain
 * and encrypted preferences and, once the dialog has been accepted, shows the loading cover and
 * calls loadBranding. loadBranding registers the device, with its results routed through
 * LoginCallbacks codes. handleMlpResponse takes a server object, stores its client credentials and
 * host settings, then picks one path: saved tokens, a Google token refresh, saved username and
 * password, or showing the form. Any Google id token goes to the server's oauth2/token/ endpoint,
 * and onResult or loginWithSingleSubscriber save the returned tokens to encrypted preferences and
 * start the session. Shared state is held in static fields (clientId, clientSecret,
 * currentLoginType), and tokenPrefs is created lazily wherever it is first needed.
 */
package com.lanralin.snapmobileandroid.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import api.ApiClient;
import app.calls.SubscriberChooserFragment;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import app.dialogs.AlertParams;
import app.dialogs.DialogBuilder;
import app.text.StringFormatter;
import logging.Logger2;
import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import app.session.UserSession;
import app.snackbar.SnackbarView;
import app.viewmodel.PlaceholderViewModel;
import app.widgets.EditorActionListener;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.auth.api.credentials.Credentials;
import com.google.android.gms.auth.api.credentials.CredentialsClient;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.auth.api.credentials.Credential;
import com.microsoft.identity.client.ISingleAccountPublicClientApplication;
import com.microsoft.identity.client.PublicClientApplication;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.utilities.ErrorCallback;
import com.lanralin.snapmobileandroid.utilities.ResponseCallback;
import com.lanralin.snapmobileandroid.utilities.SharedPreferencesUtility;
import com.lanralin.snapmobileandroid.utilities.StringCallback;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.linphone.call.CallActivity;

/**
 * The fragment implements the three Volley callback interfaces so that requestTokenWithGoogleId
 * can pass itself for all three. The response body goes to onResult, a failure goes to onError,
 * and the raw network response goes to onResponse, which only logs it. Other requests use
 * LoginCallbacks objects with numeric codes instead.
 */
@SuppressWarnings("unchecked")
public class LoginFragment extends Fragment
        implements StringCallback, ErrorCallback, ResponseCallback {

    public static final String[] scopes = {"user.read"};
    /**
     * Static, so it is shared by every instance of the fragment; onResume sets it true and onPause
     * sets it false.
     */
    public static boolean isVisible = false;
    public static boolean isAuthenticating = false;
    /**
     * When set, onResume switches to the loading state early; this class never assigns it.
     */
    public static boolean needsRefresh = false;

    /**
     * Filled in onResume from the plain "login_type" preference, which startOfficeLogin sets to
     * "office". handleMlpResponse takes the Google refresh path only when this equals "google".
     */
    public String loginType;
    /**
     * prefs is the app's private preference file and tokenPrefs the encrypted store for tokens and
     * the password. tokenPrefs stays null if creating it throws, since each creation site only
     * prints the exception.
     */
    public SharedPreferences prefs, tokenPrefs;
    /**
     * startOfficeLogin sets this false; it is passed to the subscriber chooser and to
     * onNoSubscriber so they know which provider issued idToken.
     */
    public boolean isGoogle;
    public Button loginButton, ssoButton;
    public ProgressBar progressBar;
    public ScrollView scrollView;
    public ImageView splashImage;
    public TextView versionView;
    public EditText hostField, usernameField, passwordField;
    public View googleSignInView, dividerView;
    public LinearLayout formLayout;
    /**
     * Last Google id token, set by a silent refresh or by the sign-in result, and forwarded to the
     * subscriber chooser and the no-subscriber handler.
     */
    public String idToken;

    /**
     * clientId and clientSecret are set from the server response and reloaded in onResume with ""
     * as the default. Every oauth2 token request in this class sends both.
     */
    public static String clientId;
    public static String clientSecret;
    /**
     * Every assignment in this class sets "DigitalPhone"; loadBranding skips registration while it
     * is null or empty.
     */
    public static String currentLoginType;
    /**
     * Built in handleMlpResponse or lazily by refreshGoogleSsoToken. startGoogleSignIn
     * dereferences it, so it must be built before that call.
     */
    public GoogleSignInClient googleSignInClient;
    public ISingleAccountPublicClientApplication msalApp;

    public RelativeLayout snackbarParent;
    public RelativeLayout loadingLayout;
    /**
     * Set in onCreateView only when username, password and login type are all saved and non-empty.
     * handleMlpResponse then logs in with the saved values instead of showing the form.
     */
    public boolean quickLoginEnabled = false;
    /**
     * Set once a single-subscriber login starts; it keeps handleMlpResponse from bringing the form
     * back over that login.
     */
    public boolean subscriberSelected = false;
    public boolean loginComplete = false;
    /**
     * Read from the fragment arguments or set by startOfficeLogin. While true, handleMlpResponse
     * takes none of the automatic login paths.
     */
    public boolean loginAlreadyAttempted = false;
    public boolean tokenLoginStarted = false;

    /**
     * Holds only the action snackbar; plain messages are not kept.
     */
    public SnackbarView snackbar;

    // Smart Lock fields
    public CredentialsClient credentialClient;
    /**
     * Built in onCreateView to allow password credentials.
     */
    public CredentialRequest requestOptions;

    /** Server name of the login (the brand the licence lookup is made for). */
    public static String serverName;
    /** Id token of the SSO account being enrolled. */
    public static String preferenceId;
    /** Value kept for the MFA step (the SSO id token). */
    public static String savedValue;
    public static String brandName;
    /** Host id of the login (the login type the host field carries); stored with biometric logins. */
    public static String hostId;
    /** One Smart Lock request at a time. */
    public static boolean credentialRequestStarted;
    public boolean ssoLoginStarted;

    /**
     * Public no-argument constructor, which the fragment framework needs to re-create the
     * fragment.
     */
    public LoginFragment() {
    }

    /**
     * Prepares the fragment for the one login type this class uses. When showSpinner is true it
     * also shows the loading cover and starts the device registration.
     */
    public static void setupDigitalPhone(LoginFragment lf, boolean showSpinner) {

        // A creation failure is only printed, leaving tokenPrefs null for the lookups that follow.
        if (lf.tokenPrefs == null) {
            try {
                lf.tokenPrefs = SharedPreferencesUtility.createEncryptedPreferences(lf.getContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String loginType = SharedPreferencesUtility.getStringSafe(lf.tokenPrefs, lf.getString(R.string.saved_login_type), null);
        currentLoginType = "DigitalPhone";

        if (showSpinner) {
            lf.loadingLayout.setVisibility(View.VISIBLE);
            lf.loadBranding();
        }
    }

    /**
     * Does nothing once detached. While the acceptance dialog is still pending it shows the dialog
     * and starts nothing else. Otherwise it marks this as an attempted non-Google login, stores
     * "office" as the login type, and asynchronously builds the single-account client from the raw
     * config. MsalAppCreatedListener then receives the fragment and the spinner flag.
     */
    public static void startOfficeLogin(LoginFragment lf, boolean showSpinner) {
        if (lf.getActivity() == null) {
            return;
        }

        if (lf.shouldShowMlpDialog()) {
            lf.showMlpDialog();
        } else {
            lf.loadingLayout.setVisibility(View.VISIBLE);
            lf.isGoogle = false;
            lf.loginAlreadyAttempted = true;
            // onResume reads this key back into loginType; because it is not "google",
            // handleMlpResponse will not try a Google refresh afterwards.
            lf.prefs.edit().putString("login_type", "office").apply();

            PublicClientApplication.createSingleAccountPublicClientApplication(lf.getActivity(),
                    R.raw.auth_config_single_account, new MsalAppCreatedListener(lf, showSpinner));
        }
    }

    /**
     * Shows the terms dialog with the terms text drawn smaller below the description. Cancel, OK
     * and the neutral button map to LoginDialogListener codes 0, 1 and 2, and all three are tinted
     * after the dialog is shown.
     */
    public static void showConfirmDialog(LoginFragment loginFragment) {
        if (loginFragment.getContext() != null) {
            DialogBuilder builder = new DialogBuilder(loginFragment.getContext());
            builder.setTitle(loginFragment.getString(R.string.Terms));
            String tos = loginFragment.getString(R.string.HyperLinkTerms);
            String message = String.format(
                    Locale.US,
                    "%s\n\n%s",
                    loginFragment.getString(R.string.TermsDescription),
                    tos
            );
            // indexOf finds the first occurrence, which is the appended terms text unless the
            // description contains the same text. Example: description "Read" and terms "Terms"
            // give "Read\n\nTerms", so linkStart is 6 and linkEnd is 11.
            int linkStart = message.indexOf(tos);
            int linkEnd = linkStart + tos.length();
            SpannableString spannableString = new SpannableString(message);
            // 0.75f renders the spanned range at three quarters of the surrounding text size.
            RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.75f);
            spannableString.setSpan(sizeSpan, linkStart, linkEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setMessage(spannableString);
            builder.setCancelable(true);
            builder.setNegativeButton(loginFragment.getString(R.string.cancel), new LoginDialogListener(loginFragment, 0));
            builder.setPositiveButton(loginFragment.getString(R.string.okay), new LoginDialogListener(loginFragment, 1));
            // The neutral button is set directly on the builder's parameters
            String neutralText = loginFragment.getString(2131952751);
            LoginDialogListener neutralListener = new LoginDialogListener(loginFragment, 2);
            AlertParams params = (AlertParams) builder.target;
            params.neutralText = neutralText;
            params.neutralListener = neutralListener;
            // getButton only returns the buttons once the dialog has been created, so the
            // recoloring has to follow show().
            AlertDialog alertDialog2 = builder.buildDialog();
            alertDialog2.show();
            alertDialog2.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(loginFragment.getContext(), R.color.dialerColorPrimary));
            alertDialog2.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(loginFragment.getContext(), R.color.dialerColorPrimary));
            alertDialog2.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(ContextCompat.getColor(loginFragment.getContext(), R.color.dialerColorPrimary));
        }
    }


    /**
     * Parses the server lookup result and chooses how login continues. The branches test, in
     * order: no automatic login, saved tokens, a Google refresh, quick login, and finally the
     * form. The three login branches return early, so loginComplete becomes true only when the
     * form is shown.
     */
    public final void handleMlpResponse(JSONObject jsonObject) {
        // A null result is handled like a bad host name: the form comes back with an error and
        // loginComplete is cleared.
        if (jsonObject == null) {
            loginComplete = false;
            hideSplashScreen();
            showSnackbar(getString(R.string.invalid_hostname), null, null);
            return;
        }

        try {
            // A missing "server" object throws here and goes to the outer catch. That clears
            // loginComplete, hides the splash and shows a message.
            JSONObject serverJO = (JSONObject) jsonObject.get("server");

            // Make a JSON Object with the client credentials removed to log it
            JSONObject logJso = new JSONObject(jsonObject.toString());
            // Logged as is when the copy has no "server" object to strip.
            String debugString = "Null MLP object, or parsing error";
            try {
                JSONObject mServer = logJso.getJSONObject("server");
                mServer.remove("client_id");
                mServer.remove("client_secret");
                logJso.put("server", mServer);
                debugString = logJso.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Logger2.debug("JSONReturn MLP", debugString);

            // getString throws when a key is missing, which sends control to the outer catch
            // before anything is stored.
            clientId = serverJO.getString("client_id");
            clientSecret = serverJO.getString("client_secret");

            prefs.edit().putString(getString(R.string.saved_client_id), clientId).apply();
            prefs.edit().putString(getString(R.string.saved_client_secret), clientSecret).apply();

            // Copies the same credentials into UserSession, applies the host settings and starts
            // the uiconfig request.
            applyServerConfig(serverJO);

            // Rebuilt on every successful response; requesting an id token for the server client
            // id is what makes the Google sign-in result carry idToken.
            GoogleSignInOptions.Builder optionsBuilder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
            optionsBuilder.requestScopes(new Scope(Scopes.EMAIL));
            optionsBuilder.requestIdToken(getString(R.string.google_server_client_id));
            GoogleSignInOptions gso = optionsBuilder.build();
            googleSignInClient = GoogleSignIn.getClient(getContext(), gso);
            String loginType = SharedPreferencesUtility.getStringSafe(tokenPrefs, getString(R.string.saved_login_type), null);
            String uid = SharedPreferencesUtility.getStringSafe(prefs, getString(R.string.saved_uid), null);
            String password = SharedPreferencesUtility.getStringSafe(tokenPrefs, getString(R.string.saved_password), null);
            currentLoginType = "DigitalPhone";

            // Tokens come from the encrypted store; the refresh token falls back to the older
            // plain-preference key when the encrypted one is absent.
            String accessToken = SharedPreferencesUtility.getStringSafe(tokenPrefs, "accesstoken", null);
            String refreshToken = SharedPreferencesUtility.getStringSafe(tokenPrefs, "refreshtoken", null);

            if (refreshToken == null) {
                refreshToken = SharedPreferencesUtility.getStringSafe(prefs, getString(R.string.saved_refresh_token), null);
            }
            Logger2.debug("LoginFragment",
                    "Refresh token present: " + (refreshToken != null) + ", access token present: " + (accessToken != null));


            // The first matching branch wins. Example: with a saved uid and both tokens but
            // loginAlreadyAttempted set, this branch runs and only the form appears, unless a
            // subscriber was just chosen.
            if (tokenPrefs == null || loginAlreadyAttempted || ((LoginActivity) getActivity()).skipAutoLogin) {
                // SSO Login
                if (!subscriberSelected) {
                    hideSplashScreen();
                }
            } else if (uid != null && accessToken != null && refreshToken != null && !loginAlreadyAttempted && !((LoginActivity) getActivity()).refreshSession) {
                // Login with saved Access token
                Logger2.debug("access token login", "true");
                tokenLoginStarted = true;
                // The new UserSession is not assigned here; this path passes the saved tokens
                // together with the password.
                new UserSession(uid, password, "DigitalPhone", accessToken, refreshToken, (LoginActivity) getActivity(), true, false);
                showLoadingState();
                return;
            } else if (((LoginActivity) getActivity()).refreshSession && this.loginType != null && this.loginType.equals("google")) {
                // Login with refreshed Access token from Google
                showLoadingState();
                refreshGoogleSsoToken();
                return;
            } else if (quickLoginEnabled && !loginAlreadyAttempted) {
                // Login with saved user ID and Password fields
                Logger2.debug("quicklogin", "true");
                tokenLoginStarted = true;
                // Quick login runs even when the saved tokens are null, passing the saved uid and
                // password.
                new UserSession(uid, password, "DigitalPhone", accessToken, refreshToken, (LoginActivity) getActivity(), false, false);
                showLoadingState();
                return;
            } else {
                hideSplashScreen();
            }

            loginComplete = true;

        } catch (Exception e) {
            e.printStackTrace();
            loginComplete = false;
            hideSplashScreen();
            showSnackbar(getString(R.string.invalid_hostname), null, null);
        }
    }

    /**
     * Hands the raw subscriber list to the chooser, together with the provider flag and the id
     * token it was issued for. The chooser is recorded as the activity's current fragment before
     * it is shown.
     */
    public final void showSubscriberSelection(JSONObject jsonObject) {
        Logger2.debug("Subscriber response", "multiple subscribers: " + jsonObject.toString());
        Bundle args = new Bundle();
        args.putString("Subscribers", jsonObject.toString());
        args.putBoolean("isGoogle", isGoogle);
        args.putString("token", idToken);
        SubscriberChooserFragment frag = new SubscriberChooserFragment();
        frag.setArguments(args);
        LoginActivity la = (LoginActivity) getActivity();
        la.currentFragment = frag;
        la.showFragment(frag);
    }

    /**
     * Null text shows nothing. Only when both the action text and the listener are given does it
     * build a bar with duration -2 and an action, keeping it in snackbar; otherwise a plain bar
     * with duration -1 is shown.
     */
    public final void showSnackbar(String text, String actionText, LoginClickListener lcl) {
        if (text != null) {
            if (actionText == null || lcl == null) {
                SnackbarView.make(snackbarParent, text, -1).updateTimeout();
            } else {
                SnackbarView bar = SnackbarView.make(snackbarParent, text, -2);
                bar.setAction(actionText, lcl);
                snackbar = bar;
                bar.updateTimeout();
            }
        }
    }

    /**
     * Each key is optional and, when present, is copied into UserSession.instance and saved. The
     * first exception stops the remaining keys and skips fetchUiConfig.
     */
    public final void applyServerConfig(JSONObject jsonObject) {
        try {
            if (jsonObject.has("client_secret")) {
                UserSession.instance.clientSecret = jsonObject.getString("client_secret");
                prefs.edit().putString(getString(R.string.saved_client_secret), UserSession.instance.clientSecret).apply();
            }

            if (jsonObject.has("client_id")) {
                UserSession.instance.clientId = jsonObject.getString("client_id");
                prefs.edit().putString(getString(R.string.saved_client_id), UserSession.instance.clientId).apply();
            }

            if (jsonObject.has("ns_api_hostname")) {
                ApiClient.baseUrl = "https://" + jsonObject.getString("ns_api_hostname").replaceAll(" ", "");
                // Keeps the raw value, spaces included; the encrypted store also gets the raw
                // value below.
                UserSession.instance.reserved = jsonObject.getString("ns_api_hostname");
                UserSession.instance.baseUrl = "https://" + jsonObject.getString("ns_api_hostname").replaceAll(" ", "") + "/ns-api/";
                prefs.edit().putString("api_hostname", UserSession.instance.baseUrl).apply();
                tokenPrefs.edit().putString("Unformatted domain", jsonObject.getString("ns_api_hostname")).apply();
            }

            // Splits at the first colon. "alpha:42" sets unusedText to "alpha" and
            // unusedSecondText to "42"; a value without a colon sets only unusedText and leaves
            // the second field as it was.
            if (jsonObject.has("srv_record")) {
                String domain = jsonObject.getString("srv_record");
                if (domain.contains(":")) {
                    UserSession.instance.unusedText = domain.substring(0, domain.indexOf(':'));
                    UserSession.instance.unusedSecondText = domain.substring(domain.indexOf(':') + 1);
                } else {
                    UserSession.instance.unusedText = domain;
                }
            }

            // Runs after the host step because the request goes to the base URL set just above.
            fetchUiConfig();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void saveLoginType() {
        tokenPrefs.edit().putString(getString(R.string.saved_login_type), "DigitalPhone").apply();
    }

    /**
     * Asks the server for every uiconfig entry (domain and config_name both "*") as JSON. The
     * results are handled by LoginCallbacks codes 6, 7 and 8.
     */
    public final void fetchUiConfig() {
        HashMap<String, String> params = StringFormatter.mapOf("object", "uiconfig", "action", "read");
        params.put("domain", "*");
        params.put("config_name", "*");
        params.put("format", "json");
        VolleyUtility.sendRequestSimple(getContext(), UserSession.instance.baseUrl, params,
                new LoginCallbacks(this, 6),
                new LoginCallbacks(this, 7),
                new LoginCallbacks(this, 8));
    }


    /**
     * Saves the trimmed username but returns the untrimmed field text: "  bob " is stored as "bob"
     * and returned as "  bob ". Any exception returns "".
     */
    public final String saveAndGetUsername() {
        try {
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getString(R.string.pref_file_name), Context.MODE_PRIVATE);
            sharedPreferences.edit().putString(getString(R.string.saved_uid), usernameField.getText().toString().trim()).apply();
            return usernameField.getText().toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Swaps the splash for the login form, both in the activity and in this fragment's views.
     * formLayout must already be bound by onCreateView.
     */
    public final void hideSplashScreen() {
        String str = "LoginFragment";
        Logger2.debug(str, "hideSplashScreen");
        if (getActivity() != null) {
            LoginActivity activity = (LoginActivity) getActivity();
            activity.findViewById(R.id.loginPanel).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.splash_image).setVisibility(View.GONE);
        }

        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

        if (splashImage != null) {
            splashImage.setVisibility(View.GONE);
        }

        formLayout.bringToFront();
        formLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Finishes an SSO login that resolved to one account. It stores the returned tokens and builds
     * the session, showing the loading state only if that succeeds.
     */
    public final void loginWithSingleSubscriber(JSONObject jsonObject, LoginActivity la) {
        Logger2.debug("After SSO Subscriber chosen", "LoginFragment");
        // Create the Session
        subscriberSelected = true;
        try {
            // Falls back to the application context when the fragment is detached, so the key
            // string can still be looked up.
            Context context = LoginActivity.appContext;
            if (getContext() != null) {
                context = getContext();
            }

            String uid = jsonObject.getString("login");

            String loginType = currentLoginType;
            String accessToken = jsonObject.getString("access_token");
            String refreshToken = jsonObject.getString("refresh_token");

            // A storage failure is only printed; the session is still created with the parsed
            // tokens.
            try {
                if (tokenPrefs == null) {
                    tokenPrefs = SharedPreferencesUtility.createEncryptedPreferences(getContext());
                }
                tokenPrefs.edit().putString(context.getString(R.string.saved_login_type), loginType).apply();
                tokenPrefs.edit().putString("accesstoken", accessToken).apply();
                tokenPrefs.edit().putString("refreshtoken", refreshToken).apply();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A missing login, access_token or refresh_token throws before this line and goes to
            // the catch below, which restores the form.
            new UserSession(uid, null, loginType, accessToken, refreshToken, la, true, false);
        } catch (Exception e) {
            e.printStackTrace();
            hideSplashScreen();
            showSnackbar(getString(R.string.error_getting_account), null, null);
            return;
        }
        // Runs only when parsing and session creation succeeded.
        showLoadingState();
    }

    /**
     * Fills the form from a retrieved credential, trimming both values; the password field is left
     * as it is when the credential has none.
     */
    public final void onCredentialRetrieved(Credential credential) {
        if (credential != null) {
            Logger2.debug("onCredentialRetrieved", "Logging in with Smart Lock user");
            String username = credential.getId().trim();
            usernameField.setText(username);

            String password = credential.getPassword();
            if (password != null) {
                String byteUsername = password.trim();
                passwordField.setText(byteUsername);
            }
        }
    }

    /**
     * Routes the token response. A "subscribers" key opens the chooser, a "scope" of
     * "no_subscriber" goes to the activity, and anything else is treated as a single account. A
     * missing scope throws, and the exception is only printed, so the screen stays as it is.
     */
    public final void handleLoginResponse(JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                if (!jsonObject.has("subscribers")) {
                    // get returns an Object, and equals compares it with the string, so a
                    // non-string scope counts as a single account.
                    if (jsonObject.get("scope").equals("no_subscriber")) {
                        ((LoginActivity) getActivity()).onNoSubscriber(idToken, false, isGoogle);
                    } else {
                        Logger2.debug("Subscriber response", "one subscriber");
                        loginWithSingleSubscriber(jsonObject, (LoginActivity) getActivity());
                    }
                } else {
                    showSubscriberSelection(jsonObject);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            showSnackbar(getString(R.string.error_getting_account), null, null);
        }

    }

    /**
     * Exchanges an SSO id token for API tokens. grant_type is "google" or "office" and is sent
     * with the client credentials to oauth2/token/ under the session base URL. Results go to
     * LoginCallbacks codes 3, 4 and 5.
     */
    public final void requestOAuthToken(String idToken, boolean isGoogle) {
        HashMap<String, String> params = new HashMap<>();

        String accountType = "office";
        if (isGoogle)
            accountType = "google";

        params.put("grant_type", accountType);
        params.put("client_id", clientId);
        params.put("client_secret", clientSecret);
        params.put("idtoken", idToken);
        // Use volley to request token
        String requestUrl = StringFormatter.joinPath(new StringBuilder(), UserSession.instance.baseUrl, "oauth2/token/");
        VolleyUtility.sendRequestSimple(getContext(), requestUrl, params,
                new LoginCallbacks(this, 3),
                new LoginCallbacks(this, 4),
                new LoginCallbacks(this, 5));
    }

    //GOOGLE AUTH FUNCTIONS
    public final void refreshGoogleSsoToken() {
        // Gets a fresh Google id token without UI. When the silent sign-in task has already
        // succeeded, the token is used at once; otherwise LoginCallbacks code 3 handles the task's
        // completion.
        Logger2.debug("LoginFragment", "refreshGoogleSSOToken");
        if (googleSignInClient == null) {
            GoogleSignInOptions.Builder optionsBuilder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
            optionsBuilder.requestScopes(new Scope(Scopes.EMAIL));
            optionsBuilder.requestIdToken(getString(R.string.google_server_client_id));
            GoogleSignInOptions gso = optionsBuilder.build();
            googleSignInClient = GoogleSignIn.getClient(getContext(), gso);
        }
        if (googleSignInClient != null) {
            Task task = googleSignInClient.silentSignIn();
            if (task.isSuccessful()) {
                GoogleSignInAccount acct = (GoogleSignInAccount) task.getResult();
                idToken = acct.getIdToken();
                // Records the time of the SSO access in milliseconds since the epoch.
                prefs.edit().putLong("accessedSSO", System.currentTimeMillis()).apply();
                requestTokenWithGoogleId(idToken);
            } else {
                task.addOnCompleteListener(new LoginCallbacks(this, 3));
            }
        }
    }


    /**
     * Sends the Google id token together with the saved username. The base URL falls back to the
     * stored api_hostname when the session has none. The fragment itself receives the result
     * through onResult, onError and onResponse.
     */
    public final void requestTokenWithGoogleId(String idToken) {
        String accountType = "google";

        String uid = SharedPreferencesUtility.getStringSafe(prefs, getString(R.string.saved_uid), null);

        String baseUrl = UserSession.getBaseUrl();
        if (baseUrl == null || baseUrl.equals("")) {
            baseUrl = SharedPreferencesUtility.getStringSafe(prefs, "api_hostname", null);
        }
        Context context = getContext();
        // Use volley to request token
        String requestUrl = StringFormatter.concat(baseUrl, "oauth2/token/");

        HashMap<String, String> params = new HashMap<>();
        params.put("grant_type", accountType);
        params.put("client_id", clientId);
        params.put("client_secret", clientSecret);
        params.put("idtoken", idToken);
        params.put("username", uid);

        VolleyUtility.sendRequestSimple(context, requestUrl, params, this, this, this);
    }

    /**
     * True until "accepted_mlp_dialog" is stored as true. It loads prefs on demand and so needs an
     * attached activity.
     */
    public final boolean shouldShowMlpDialog() {
        if (prefs == null) {
            prefs = getActivity().getSharedPreferences(getString(R.string.pref_file_name), Context.MODE_PRIVATE);
        }
        return !SharedPreferencesUtility.getBooleanSafe(prefs, "accepted_mlp_dialog", false);
    }

    /**
     * Kept so a repeated call while the dialog is showing does not stack a second one.
     */
    public AlertDialog mlpDialog;

    /**
     * The dialog cannot be cancelled, so the user must choose OK (LoginDialogListener code 4) or
     * discard (code 3).
     */
    public final void showMlpDialog() {
        if (getContext() != null) {
            if (mlpDialog == null || !mlpDialog.isShowing()) {
                DialogBuilder dialogBuilder = new DialogBuilder(getContext());
                dialogBuilder.setTitle(getString(R.string.mlp_dialog_title));
                dialogBuilder.setMessage(getString(R.string.mlp_dialog_content));
                dialogBuilder.setPositiveButton(R.string.btn_ok, new LoginDialogListener(this, 4));
                dialogBuilder.setNegativeButton(R.string.discard, new LoginDialogListener(this, 3));
                dialogBuilder.setCancelable(false);
                mlpDialog = dialogBuilder.buildDialog();
                mlpDialog.show();
                mlpDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getContext(), R.color.dialerColorPrimary));
                mlpDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getContext(), R.color.dialerColorPrimary));
            }
        }
    }

    /**
     * Hides the form, shows the splash and progress, and hides the keyboard. Needs formLayout,
     * splashImage and passwordField bound; a keyboard failure, such as a detached activity, is
     * only printed.
     */
    public final void showLoadingState() {
        formLayout.setVisibility(View.GONE);
        splashImage.setVisibility(View.VISIBLE);
        if (progressBar != null) {
            progressBar.bringToFront();
            progressBar.setVisibility(View.VISIBLE);
        }
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void startGoogleSignIn() {
        GoogleSignInClient client = googleSignInClient;
        Intent signInIntent = client.getSignInIntent();
        // Request code 0 is the one onActivityResult handles.
        startActivityForResult(signInIntent, 0);
    }

    /**
     * Does nothing while currentLoginType is null or empty. Otherwise it copies the value into the
     * session and registers the device, with results handled by LoginCallbacks codes 0, 1 and 2.
     */
    public final void loadBranding() {
        String lt = currentLoginType;
        if (lt != null && !lt.equals("")) {
            UserSession.instance.serverName = currentLoginType;
            LoginHelper.registerDevice(getContext(), new LoginCallbacks(this, 0),
                    new LoginCallbacks(this, 1),
                    new LoginCallbacks(this, 2));
        }
    }

    /**
     * Saves the stored username and password as a Smart Lock credential, only when both exist and
     * are non-empty.
     */
    public final void requestSmartLockCredentials() {
        String quickLoginUsername = SharedPreferencesUtility.getStringSafe(prefs, getString(R.string.saved_uid), null);
        String quickLoginPassword = SharedPreferencesUtility.getStringSafe(tokenPrefs, getString(R.string.saved_password), null);
        if (quickLoginUsername != null && !quickLoginUsername.equals("") && quickLoginPassword != null && !quickLoginPassword.equals("")) {
            Credential smartLockCredential = new Credential.Builder(quickLoginUsername).setPassword(quickLoginPassword).build();
            // The save goes through the client, and its completion goes to LoginCallbacks code 2.
            credentialClient.save(smartLockCredential).addOnCompleteListener(new LoginCallbacks(this, 2));
        }
    }

    @Override
    public final void onResult(int requestCode, Object extra, String response) {
        if (response != null) {
            Logger2.info("Volley Response Tokens is not null, calling finishLogin");

            try {
                JSONObject jo = new JSONObject(response);
                String username = jo.getString("login");

                String loginType = currentLoginType;
                // Falls back to the saved login type when the static value is empty.
                if (loginType == null || loginType.equals("")) {
                    loginType = SharedPreferencesUtility.getStringSafe(tokenPrefs, getString(R.string.saved_login_type), null);
                }
                String access = jo.getString("access_token");
                String refresh = jo.getString("refresh_token");
                try {
                    if (tokenPrefs == null) {
                        tokenPrefs = SharedPreferencesUtility.createEncryptedPreferences(getContext());
                    }
                    tokenPrefs.edit().putString(getString(R.string.saved_login_type), loginType).apply();
                    tokenPrefs.edit().putString("accesstoken", access).apply();
                    tokenPrefs.edit().putString("refreshtoken", refresh).apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                new UserSession(username, null, loginType, access, refresh, (LoginActivity) getActivity(), true, false);
            } catch (Exception e) {
                e.printStackTrace();
                hideSplashScreen();
                showSnackbar(getString(R.string.error_getting_token), null, null);
            }
        }
    }

    @Override
    public final void onResponse(NetworkResponse response, int requestCode, Object extra) {

        Logger2.debug("Volley response code token refresh", response.statusCode + response.headers.toString());
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from startGoogleSignIn()
        if (requestCode == 0) {
            // The result intent carries the account or the failure status.
            Task<GoogleSignInAccount> completedTask = GoogleSignIn.getSignedInAccountFromIntent(data);

            try {
                GoogleSignInAccount account = (GoogleSignInAccount) completedTask.getResult(ApiException.class);
                idToken = account.getIdToken();
                prefs.edit().putLong("accessedSSO", System.currentTimeMillis()).apply();

                // Get API token for this session
                requestOAuthToken(account.getIdToken(), true);
            } catch (ApiException e) {
                Logger2.warn("TAG", "signInResult:failed code=" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_login, container, false);
        PlaceholderViewModel phvm = (PlaceholderViewModel) new ViewModelProvider(this).get(PlaceholderViewModel.class);
        // Smart Lock client tied to the hosting activity.
        credentialClient = Credentials.getClient(requireActivity());

        requestOptions = new CredentialRequest.Builder().setPasswordLoginSupported(true).build();

        // Ensure that we have the proper preferences
        if (tokenPrefs == null) {
            try {
                tokenPrefs = SharedPreferencesUtility.createEncryptedPreferences(getContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (prefs == null) {
            prefs = getActivity().getSharedPreferences(getString(R.string.pref_file_name), Context.MODE_PRIVATE);
        }

        if (getArguments() != null) {
            // Lets the caller stop handleMlpResponse from trying an automatic login.
            loginAlreadyAttempted = getArguments().getBoolean("loginAlreadyAttempted", false);
        }

        scrollView = view.findViewById(R.id.scrollView);
        loginButton = view.findViewById(R.id.signInButton);
        loginButton.setOnClickListener(new LoginClickListener(this, 0));
        ssoButton = view.findViewById(R.id.singleSignOnButton);
        ssoButton.setOnClickListener(new LoginClickListener(this, 1));
        snackbarParent = view.findViewById(R.id.snackbarLayout);
        loadingLayout = view.findViewById(R.id.loading_cover);
        // Set up the login form.
        usernameField = (EditText) view.findViewById(R.id.username);
        usernameField.addTextChangedListener(new LoginFieldWatcher(this, 0));
        passwordField = (EditText) view.findViewById(R.id.password);
        passwordField.addTextChangedListener(new LoginFieldWatcher(this, 1));
        passwordField.setTypeface(Typeface.DEFAULT);
        passwordField.setOnEditorActionListener(new EditorActionListener(3, this));

        hostField = (EditText) view.findViewById(R.id.hostname);
        versionView = (TextView) view.findViewById(R.id.version_label);

        dividerView = view.findViewById(R.id.divider);

        googleSignInView = view.findViewById(R.id.googleSignInText);

        formLayout = view.findViewById(R.id.loginPanel);
        splashImage = view.findViewById(R.id.splash_image);
        progressBar = view.findViewById(R.id.loginProgress);
        // Called only after the form, splash, progress and password views are bound, since
        // showLoadingState uses them.
        showLoadingState();

        String quickLoginUsername = SharedPreferencesUtility.getStringSafe(
                getActivity().getSharedPreferences(getString(R.string.pref_file_name), Context.MODE_PRIVATE),
                getString(R.string.saved_uid),
                null);

        String quickLoginPassword = null;
        String quickLoginHost = null;
        if (tokenPrefs != null) {
            quickLoginPassword = SharedPreferencesUtility.getStringSafe(tokenPrefs, getString(R.string.saved_password), null);
            quickLoginHost = SharedPreferencesUtility.getStringSafe(tokenPrefs, getString(R.string.saved_login_type), null);
        }

        // With all three saved values, the form is filled and quickLoginEnabled lets
        // handleMlpResponse log in without input. With no saved password, only username and host
        // are filled.
        if (quickLoginUsername != null && quickLoginPassword != null && quickLoginHost != null
                && !"".equals(quickLoginHost) && !"".equals(quickLoginUsername) && !"".equals(quickLoginPassword)) {
            hostField.setText(quickLoginHost);
            usernameField.setText(quickLoginUsername);
            passwordField.setText(quickLoginPassword);
            showLoadingState();
            quickLoginEnabled = true;
        } else if (quickLoginPassword == null) {
            usernameField.setText(quickLoginUsername);
            hostField.setText(quickLoginHost);
        }

        // Set the host field text
        hostField.setText("DigitalPhone");
        hostField.setVisibility(EditText.GONE);

        scrollView.requestFocus();
        // Set background color from resources
        int resourceId = getResources().getIdentifier("login_primary", "color", getActivity().getPackageName());
        if (resourceId != 0) {
            scrollView.setBackgroundResource(resourceId);
        }

        resourceId = getResources().getIdentifier("login_secondary", "color", getActivity().getPackageName());
        if (resourceId != 0) {
            ShapeDrawable border = new ShapeDrawable();
            float[] outer = {getResources().getDimension(R.dimen.text_field_corner_radius),
                    getResources().getDimension(R.dimen.text_field_corner_radius),
                    getResources().getDimension(R.dimen.text_field_corner_radius),
                    getResources().getDimension(R.dimen.text_field_corner_radius),
                    getResources().getDimension(R.dimen.text_field_corner_radius),
                    getResources().getDimension(R.dimen.text_field_corner_radius),
                    getResources().getDimension(R.dimen.text_field_corner_radius),
                    getResources().getDimension(R.dimen.text_field_corner_radius)};
            border.setShape(new RoundRectShape(outer, null, null));
            border.getPaint().setColor(getResources().getColor(resourceId));
        }

        // Set text color based on the primary color
        int type;
        // When the checked color is light, one fixed color is used for labels and fields;
        // otherwise the dialer text color is used, and the hints get the dialer hint color.
        if (CallActivity.isLightColor(ContextCompat.getColor(getActivity(), 2131099833))) {
            type = ContextCompat.getColor(getActivity(), 2131099691);
        } else {
            type = ContextCompat.getColor(getActivity(), R.color.dialerTextColor);
            int hint = ContextCompat.getColor(getActivity(), R.color.dialerHintColor);
            EditText hostText = view.findViewById(R.id.hostname);
            hostText.setHintTextColor(hint);
            EditText userText = view.findViewById(R.id.username);
            userText.setHintTextColor(hint);
            EditText passText = view.findViewById(R.id.password);
            passText.setHintTextColor(hint);
        }

        // Update color based on background/resource IDs
        TextView label = view.findViewById(R.id.username_label);
        label.setTextColor(type);
        label = view.findViewById(R.id.password_label);
        label.setTextColor(type);
        EditText editText = view.findViewById(R.id.hostname);
        editText.setTextColor(type);
        // mutate gives this field its own drawable state, so the color filter does not tint other
        // views sharing the same background.
        view.findViewById(R.id.hostname).getBackground().mutate().setColorFilter(type, PorterDuff.Mode.SRC_ATOP);
        editText = view.findViewById(R.id.username);
        editText.setTextColor(type);
        view.findViewById(R.id.username).getBackground().mutate().setColorFilter(type, PorterDuff.Mode.SRC_ATOP);
        editText = view.findViewById(R.id.password);
        editText.setTextColor(type);
        view.findViewById(R.id.password).getBackground().mutate().setColorFilter(type, PorterDuff.Mode.SRC_ATOP);

        String version = String.format("%s DigitalPhone", getResources().getString(R.string.version_number));
        TextView textView = view.findViewById(2131362745);
        textView.setText(version);
        return view;
    }


    @Override
    public final void onPause() {
        super.onPause();
        isVisible = false;
    }


    @Override
    public final void onResume() {
        // Reloads the stored settings, registers this fragment with the activity and then either
        // shows the acceptance dialog or starts the device registration.
        super.onResume();
        isVisible = true;
        if (tokenPrefs == null) {
            try {
                tokenPrefs = SharedPreferencesUtility.createEncryptedPreferences(getContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (prefs == null) {
            prefs = getActivity().getSharedPreferences(getString(R.string.pref_file_name), Context.MODE_PRIVATE);
        }

        String loginType = SharedPreferencesUtility.getStringSafe(tokenPrefs, getString(R.string.saved_login_type), null);
        this.loginType = SharedPreferencesUtility.getStringSafe(prefs, "login_type", null);
        String baseUrl = SharedPreferencesUtility.getStringSafe(prefs, "api_hostname", null);
        // Empty strings are the defaults, so token requests never send null credentials.
        clientId = SharedPreferencesUtility.getStringSafe(prefs, getString(R.string.saved_client_id), "");
        clientSecret = SharedPreferencesUtility.getStringSafe(prefs, getString(R.string.saved_client_secret), "");

        if (baseUrl != null && !baseUrl.equals("")) {
            UserSession.instance.baseUrl = baseUrl;
        }
        currentLoginType = "DigitalPhone";
        hostId = currentLoginType;
        Logger2.debug("onResume Host ID", " DigitalPhone");
        if (needsRefresh) {
            showLoadingState();
        }

        if (getActivity() != null)
            ((LoginActivity) getActivity()).loginFragment = this;

        // Returning here means no registration or server lookup runs until the dialog is accepted.
        if (shouldShowMlpDialog()) {
            hideSplashScreen();
            showMlpDialog();
            return;
        }

        loadingLayout.setVisibility(View.VISIBLE);

        // If should be logged in, show spinner, otherwise show login Screen
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Read from the default preference file, which is a different file from prefs; when not
        // logged in, the form is shown at once instead of the splash.
        boolean logged_in = SharedPreferencesUtility.getBooleanSafe(defaultSharedPreferences, "logged_in", false);
        if (!logged_in) {
            hideSplashScreen();
        }
        loadBranding();
    }


    @Override
    public final void onStart() {
        super.onStart();
        // Obtains the sign-in storage instance and briefly holds its lock
        GoogleSignIn.getLastSignedInAccount(getContext());
    }


    @Override
    public final void onError(VolleyError volleyError, int requestCode, Object extra) {
        NetworkResponse networkResponse;
        // Without a network response nothing is logged, but the form and an error message are
        // still shown.
        if (volleyError == null || (networkResponse = volleyError.networkResponse) == null) {
            hideSplashScreen();
            showSnackbar(getString(R.string.error_getting_token), null, null);
        } else {
            Map<String, String> headers = networkResponse.headers;
            if (headers != null) {
                Logger2.error("Volley Error Tokens", volleyError.getMessage() + " " + headers.toString());
            } else if (volleyError.getMessage() != null) {
                Logger2.error("Volley error tokens", volleyError.getMessage());
            }
            hideSplashScreen();
            showSnackbar(getString(R.string.error_getting_token), null, null);
        }
    }
}
