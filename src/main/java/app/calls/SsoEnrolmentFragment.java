/*
 * Shows a username and password form whose submission requests OAuth2 tokens, then stores the
 * returned tokens and starts a UserSession. onCreateView reads the subscriber, isGoogle and token
 * arguments and wires the form. submitLogin validates both fields, trims them into username and
 * password, and starts a LegacyHelper with code 2 on this fragment. The fragment is itself the
 * string, error and response callback of that request, so onResult, onError and onResponse finish
 * the flow. showForm and showError are the shared path back to an editable form after a failure.
 */
package app.calls;

import android.view.View;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import app.threads.LegacyHelper;

import logging.Logger2;


import app.session.UserSession;

import com.lanralin.snapmobileandroid.login.LoginActivity;
import com.lanralin.snapmobileandroid.login.LoginFragment;

import com.lanralin.snapmobileandroid.utilities.ErrorCallback;
import com.lanralin.snapmobileandroid.utilities.ResponseCallback;
import com.lanralin.snapmobileandroid.utilities.SharedPreferencesUtility;
import com.lanralin.snapmobileandroid.utilities.StringCallback;

import java.util.Map;

import app.widgets.EditorActionListener;

import org.json.JSONObject;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

public class SsoEnrolmentFragment extends androidx.fragment.app.Fragment implements StringCallback, ErrorCallback, ResponseCallback {
    /**
     * Decides where LoginButtonClickListener's code 0 returns to: a new LoginFragment when false,
     * or the activity's savedFragment when true.
     */
    public boolean isSubscriber = false;
    public ProgressBar progressBar;
    public ImageView avatarView;
    public RelativeLayout formLayout;
    public String username;
    public EditText usernameField;
    public EditText passwordField;
    /**
     * password starts as an empty string and username starts as null. submitLogin overwrites both
     * with trimmed field text.
     */
    public String password = "";
    /**
     * LoginRunnable may open the plain preferences file into this field, while onResult fills it
     * with the encrypted store if it is still null.
     */
    public SharedPreferences prefs;
    /**
     * The encrypted store that onResult writes the id, access and refresh tokens into. It is
     * created on first use.
     */
    public SharedPreferences prefsWrapper;
    public boolean isGoogle = false;
    public String token;

    /**
     * Progress bar and avatar are hidden only if they were bound. formLayout must already be bound
     * by onCreateView, or this throws.
     */
    public final void showForm() {
        if (this.progressBar != null) {
            this.progressBar.setVisibility(View.GONE);
        }
        if (this.avatarView != null) {
            this.avatarView.setVisibility(View.GONE);
        }
        this.formLayout.bringToFront();
        this.formLayout.setVisibility(View.VISIBLE);
    }

    /**
     * If the host is not a LoginActivity the cast throws, and a detached fragment gives a null
     * activity. Both cases are caught and printed, so the message is dropped.
     */
    public final void showError(String text) {
        try {
            ((LoginActivity) getActivity()).showMessage(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The busy state is shown before validation, so each validation failure calls showForm to undo
     * it.
     */
    public static void submitLogin(SsoEnrolmentFragment f) {
        f.formLayout.setVisibility(View.GONE);
        f.avatarView.setVisibility(View.VISIBLE);
        if (f.progressBar != null) {
            f.progressBar.bringToFront();
            f.progressBar.setVisibility(View.VISIBLE);
        }
        try {
            // The keyboard is hidden using the password field's window token. A failure here is
            // printed and does not stop the submission.
            android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager) f.getActivity().getSystemService("input_method");
            imm.hideSoftInputFromWindow(f.passwordField.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The empty checks use the untrimmed text, while the stored values are trimmed. For
        // example, a password of "  " passes the check and is stored as "".
        if (f.usernameField.getText().toString().equals("")) {
            f.showForm();
            f.showError(f.getString(2131952574));
        } else if (f.passwordField.getText().toString().equals("")) {
            f.showForm();
            f.showError(f.getString(2131952573));
        } else {
            f.username = f.usernameField.getText().toString().trim();
            f.password = f.passwordField.getText().toString().trim();
            // The helper gets code 2 and this fragment, then starts. The request's result comes
            // back later through the three callback methods below.
            LegacyHelper runnable = new LegacyHelper(2, (Object) f);
            runnable.start();
        }
    }

    @Override
    public final void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        android.view.View view = inflater.inflate(2131558737, container, false);
        // The arguments bundle must be present. subscriber and isGoogle default to false and token
        // to null when absent.
        this.isSubscriber = getArguments().getBoolean("subscriber", false);
        this.isGoogle = getArguments().getBoolean("isGoogle");
        this.token = getArguments().getString("token");
        this.progressBar = view.findViewById(R.id.activationProgressBar);
        this.avatarView = view.findViewById(R.id.SendActivationAvatar);
        this.formLayout = view.findViewById(R.id.LoginFormLayout);
        this.usernameField = view.findViewById(R.id.login_username_field);
        this.passwordField = view.findViewById(R.id.login_password_field);
        this.passwordField.setOnEditorActionListener(new EditorActionListener(1, this));
        android.widget.TextView this_link = (android.widget.TextView) view.findViewById(R.id.itemThisLink);
        android.widget.Button learnMore = (android.widget.Button) view.findViewById(R.id.learn_more);
        // These codes match LoginButtonClickListener's switch: 0 goes back to a login screen and
        // any other code submits.
        this_link.setOnClickListener(new LoginButtonClickListener(this, 0));
        learnMore.setOnClickListener(new LoginButtonClickListener(this, 1));
        return view;
    }

    @Override
    public final void onError(VolleyError rError, int token, Object object) {
        // Errors that carry response headers are logged with them. Every failure shows the form
        // and an error to the user.
        Map headers = rError == null || rError.networkResponse == null ? null : rError.networkResponse.headers;
        if (headers != null) {
            Logger2.logError("Volley Error Tokens", rError.getMessage() + " " + headers.toString());
        } else if (rError != null && rError.getMessage() != null) {
            Logger2.logError("Volley error tokens", rError.getMessage());
        }
        showForm();
        showError(getString(2131952762));
    }

    @Override
    public final void onResponse(NetworkResponse response, int token, Object object) {
        // Only the status code and headers are logged here. The login itself is completed in
        // onResult from the raw body.
        Logger2.logDebug("Volley response code token refresh", response.statusCode + response.headers.toString());
    }

    @Override
    public final void onResult(int token, Object object, String rawResponse) {
        // A null body returns at once, leaving the UI as it is, with no form restored and no error
        // shown.
        if (rawResponse == null) return;
        Logger2.log("Volley Response Tokens is not null, calling finishLogin on SSOEnrollment");
        // The id token to save is chosen in this order: the value already in encrypted preferences
        // under the resource key, then LoginFragment.preferenceId, then the stored value again,
        // which may be null or empty. If opening the store throws, idToken stays "".
        String idToken = "";
        try {
            SharedPreferences encryptedPrefs = SharedPreferencesUtility.createEncryptedPreferences(getContext());
            String preferenceId = getString(2131952934);
            String stored = SharedPreferencesUtility.getStringSafe(encryptedPrefs, preferenceId, null);
            if (stored != null && !stored.equals("")) {
                idToken = stored;
            } else if (LoginFragment.preferenceId != null && !LoginFragment.preferenceId.equals("")) {
                idToken = LoginFragment.preferenceId;
            } else {
                idToken = stored;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The body must be a JSON object with login, access_token and refresh_token. A missing
            // key throws, and the outer catch restores the form.
            JSONObject results = new JSONObject(rawResponse);
            String login = results.getString("login");
            String accessToken = results.getString("access_token");
            String refreshToken = results.getString("refresh_token");
            if (this.prefs == null) {
                this.prefs = SharedPreferencesUtility.createEncryptedPreferences(getContext());
            }
            try {
                if (this.prefsWrapper == null) {
                    this.prefsWrapper = SharedPreferencesUtility.createEncryptedPreferences(getContext());
                }
                // Each token is written with its own edit and apply. A failure while storing is
                // printed, and the session is still created below.
                SharedPreferences.Editor editor = this.prefsWrapper.edit();
                editor.putString(getString(2131952934), idToken);
                editor.apply();
                editor = this.prefsWrapper.edit();
                editor.putString("accesstoken", accessToken);
                editor.apply();
                editor = this.prefsWrapper.edit();
                editor.putString("refreshtoken", refreshToken);
                editor.apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
            LoginActivity loginResponseFragment = (LoginActivity) getActivity();
            // The new UserSession is not kept in a field. It receives the login,
            // LoginFragment.currentLoginType, both tokens and the host LoginActivity.
            new UserSession(login, null, LoginFragment.currentLoginType, accessToken, refreshToken, loginResponseFragment, true, false);
        } catch (Exception parse) {
            parse.printStackTrace();
            showForm();
            // getString needs the fragment to be attached, so the message is skipped when there is
            // no context, and only the form is restored.
            if (getContext() != null) {
                String text = getString(2131952762);
                showError(text);
            }
        }
    }
}
