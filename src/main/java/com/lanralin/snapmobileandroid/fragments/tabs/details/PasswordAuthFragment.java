/*
 * Takes a password as a further login step and exchanges it for OAuth tokens. onCreateView reads
 * the login options from the arguments and wires up the password field's editor action and two
 * click listeners. submitPassword hides the keyboard and rejects an empty entry. It then swaps the
 * form for a progress view and posts an MfaTokenRequest through a Volley queue created on first
 * use. handleMfaResponse, given the token JSON, saves the user name in plain preferences and the
 * tokens in an encrypted store. It then either clears session data and goes back, or starts a new
 * UserSession. onCreate must run before a response is handled, because it sets preferences.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanralin.snapmobileandroid.login.LoginActivity;
import com.lanralin.snapmobileandroid.login.LoginFragment;
import com.lanralin.snapmobileandroid.utilities.SharedPreferencesUtility;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

import app.session.UserSession;

import logging.Logger2;


import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import app.widgets.EditorActionListener;

import org.json.JSONObject;

import app.text.StringFormatter;

import app.snackbar.SnackbarView;

public class PasswordAuthFragment extends androidx.fragment.app.Fragment {
    public EditText passwordField;
    public RelativeLayout formContainer;
    public RelativeLayout progressContainer;
    public String clientId;
    public String clientSecret;
    public String accessToken;
    public String userLogin;
    public boolean isGoogle;
    public boolean isRefresh;
    public SharedPreferences preferences;
    public final static int defaultMode = 0;
    /**
     * Created on the first submit and stopped and cleared in onDestroy, so a later submit would
     * build a new queue.
     */
    private RequestQueue requestQueue;


    /**
     * passwordField is used without a null check, so this must only be called after onCreateView.
     */
    public static void submitPassword(PasswordAuthFragment fragment) {
        // Hiding the keyboard is best effort: if the fragment is detached, getActivity returns
        // null and the exception is only printed.
        try {
            ((InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(fragment.passwordField.getWindowToken(), 0);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        // Only a completely empty string is rejected; input made only of spaces still goes to the
        // request.
        if (fragment.passwordField.getText().toString().equals("")) {
            fragment.showErrorSnackbar(fragment.getString(2131952062));
            return;
        }

        String password = fragment.passwordField.getText().toString();

        if (fragment.formContainer != null) {
            fragment.formContainer.setVisibility(View.GONE);
        }

        if (fragment.progressContainer != null) {
            fragment.progressContainer.setVisibility(View.VISIBLE);
        }

        // Without a context, no request is queued.
        if (fragment.getContext() != null) {
            if (fragment.requestQueue == null) {
                fragment.requestQueue = Volley.newRequestQueue(fragment.getContext());
            }
            // The endpoint is UserSession.instance.baseUrl with oauth2/token/ appended, so that
            // static instance must already be set.
            fragment.requestQueue
                    .add(new MfaTokenRequest(fragment,
                            StringFormatter.concat(UserSession.instance.baseUrl, "oauth2/token/"),
                            new com.google.firebase.messaging.z_2(18, fragment),
                            new com.google.gson.internal.f_2(13, fragment),
                            password));
        }
    }

    /**
     * A userLogin from the arguments takes precedence over the response's uid. getString throws
     * JSONException for a missing key before any put runs, so a response without access_token
     * stores nothing in this block.
     */
    public final void handleMfaResponse(JSONObject json) {
        // The response carries access and refresh tokens, so only its arrival is logged
        Logger2.log("MultifactorAuth", "MFA return json received");

        try {
            SharedPreferences sharedPreferences = SharedPreferencesUtility.createEncryptedPreferences(this.getContext());
            String uid;

            if (userLogin == null) {
                uid = json.getString("uid");
            } else {
                uid = userLogin;
            }

            String accessToken = json.getString("access_token");
            String refreshToken = json.getString("refresh_token");

            // The user name goes to the plain preferences created in onCreate, and the tokens go
            // to the encrypted store.
            preferences.edit().putString("username", uid).apply();

            SharedPreferences.Editor editor0 = sharedPreferences.edit();
            editor0.putString("accesstoken", accessToken);
            editor0.apply();

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("refreshtoken", refreshToken);
            editor.apply();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        // In refresh mode, session data is cleared and the screen is left through onBackPressed.
        // Otherwise the values are read and stored again and a UserSession is built.
        if (isRefresh) {
            VolleyUtility.clearSessionData(getContext());

            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        } else {
            try {
                SharedPreferences prefsWrapper = SharedPreferencesUtility.createEncryptedPreferences(this.getContext());

                String uid;

                if (userLogin == null) {
                    uid = json.getString("uid");
                } else {
                    uid = userLogin;
                }

                String accessToken = json.getString("access_token");
                String refreshToken = json.getString("refresh_token");

                preferences.edit().putString("username", uid).apply();

                SharedPreferences.Editor editor0 = prefsWrapper.edit();
                editor0.putString("accesstoken", accessToken);
                editor0.apply();

                SharedPreferences.Editor editor1 = prefsWrapper.edit();
                editor1.putString("refreshtoken", refreshToken);
                editor1.apply();

                String savedValue = LoginFragment.savedValue;
                if (savedValue == null || savedValue.equals("")) {
                    SharedPreferencesUtility.getStringSafe(prefsWrapper, getString(2131952934), "");
                }

                // The host activity is cast to LoginActivity. A different host throws
                // ClassCastException, which the catch below turns into the error path.
                new UserSession(uid, null, "DigitalPhone", accessToken, refreshToken, (LoginActivity)getActivity(), true, false);
                LoginFragment.needsRefresh = true;
            } catch (Exception exception) {
                // On any failure the form is shown again and the progress view hidden, so the user
                // can retry. The snackbar text needs a context, which is checked first.
                exception.printStackTrace();
                if (formContainer != null) {
                    formContainer.setVisibility(View.VISIBLE);
                }
                if (progressContainer != null) {
                    progressContainer.setVisibility(View.GONE);
                }
                if (getContext() != null) {
                    showErrorSnackbar(getString(com.lanralin.snapmobileandroid.R.string.something_went_wrong));
                }
            }
        }
    }

    public final void showErrorSnackbar(String message) {
        try {
            // A missing activity or window throws here; the catch prints the error instead of
            // passing it on.
            SnackbarView.make(this.getActivity().getWindow().getDecorView(), message, -1).updateTimeout();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Created only if not already set, so a value assigned before onCreate is kept.
        if (preferences == null) {
            preferences = getContext().getSharedPreferences(getString(2131952933), Context.MODE_PRIVATE);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(2131558554, viewGroup, false);
        // getArguments is not null-checked, so the fragment must be created with a bundle. A
        // missing string key gives null and a missing boolean key gives false.
        this.isGoogle = this.getArguments().getBoolean("isGoogle");
        this.isRefresh = this.getArguments().getBoolean("isRefresh");
        this.clientId = this.getArguments().getString("clientID");
        this.clientSecret = this.getArguments().getString("clientSecret");
        this.accessToken = this.getArguments().getString("accessToken");
        this.userLogin = this.getArguments().getString("user_login");
        TextView textView = view.findViewById(2131362878);
        Button button = view.findViewById(2131362882);
        this.passwordField = view.findViewById(2131362879);
        this.passwordField.setOnEditorActionListener(new EditorActionListener(2, this));
        this.formContainer = view.findViewById(2131362742);
        this.progressContainer = view.findViewById(2131363339);
        // Both listeners receive this fragment, with mode 0 for the text view and mode 1 for the
        // button.
        textView.setOnClickListener(new NumberDialogListener(this, 0));
        button.setOnClickListener(new NumberDialogListener(this, 1));
        return view;
    }
}
