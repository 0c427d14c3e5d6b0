/*
 * Both actions take their SsoEnrolmentFragment from the LegacyHelper's target field. Action 0
 * gathers the request inputs from the fragment's isGoogle flag and token argument, from the client
 * credentials in its preferences, and from the username and password that submitLogin trimmed out
 * of the form.
 */
package app.calls;

import app.threads.LegacyHelper;

import app.text.StringFormatter;

import com.lanralin.snapmobileandroid.utilities.SharedPreferencesUtility;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

import app.session.UserSession;

import logging.Logger2;

import java.util.HashMap;

/**
 * Action 0 sends the OAuth2 token request for a SsoEnrolmentFragment, which receives the result as all
 * three callbacks. Any other action shows the form again with an error message.
 */
public final class LoginRunnable implements Runnable {

    public final int action;
    public final LegacyHelper target;

    public LoginRunnable(LegacyHelper target, int case0) {
        this.action = case0;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0: {
                SsoEnrolmentFragment f = (SsoEnrolmentFragment) target.target;
                String grantType = f.isGoogle ? "google" : "office";
                String token = f.token;
                // If the fragment has not opened its preferences file yet, it is opened here. The
                // same prefs field then supplies the host and both client credentials.
                if (f.prefs == null) {
                    f.prefs = f.getActivity().getSharedPreferences(f.getString(2131952933), 0);
                }
                String baseUrl;
                // A non-empty UserSession base URL wins. Otherwise the api_hostname preference is
                // used with a null default.
                if (UserSession.getBaseUrl() == null || UserSession.getBaseUrl().equals("")) {
                    baseUrl = SharedPreferencesUtility.getStringSafe(f.prefs, "api_hostname", null);
                } else {
                    baseUrl = UserSession.getBaseUrl();
                }
                String clientId = SharedPreferencesUtility.getStringSafe(f.prefs, f.getString(2131952930), "");
                String clientSecret = SharedPreferencesUtility.getStringSafe(f.prefs, f.getString(2131952931), "");
                String fullUrl = StringFormatter.concat(baseUrl, "oauth2/token/");
                // The request carries six form fields: grant_type, client_id, client_secret,
                // idtoken, username and password. grant_type is one of two literals picked by
                // isGoogle.
                HashMap params = StringFormatter.mapOf("grant_type", grantType, "client_id", clientId);
                params.put("client_secret", clientSecret);
                params.put("idtoken", token);
                params.put("username", f.username);
                params.put("password", f.password);
                // Only the parameter names are logged, the values hold the client secret and the id token
                Logger2.logDebug("Volley token refresh params", params.keySet().toString());
                VolleyUtility.sendRequest(f.getContext(), fullUrl, params, f, f, f);
                break;
            }
            default: {
                SsoEnrolmentFragment f = (SsoEnrolmentFragment) target.target;
                // The form is restored before the error is shown, which hides the progress bar and
                // avatar. If the host is not a LoginActivity, showError prints the exception and
                // no message appears.
                f.showForm();
                SsoEnrolmentFragment inner = (SsoEnrolmentFragment) target.target;
                inner.showError(inner.getString(2131952830));
                break;
            }
        }
    }
}
