/*
 * Routes the login fragment's network and Google Play services results back into LoginFragment,
 * with the type chosen at construction picking the branch. String replies go to handleMlpResponse
 * (type 0) or handleLoginResponse (type 3). Other types read the reply as the UI configuration
 * array, which toggles the SSO buttons and may start a saved-credential request with a new type 1
 * instance. Errors for types 1 and 4 feed the same handlers with null or open a confirm dialog.
 * Task completions cover starting Google sign-in after sign-out, the credential read, the
 * credential save and the Google account result.
 */
package com.lanralin.snapmobileandroid.login;

import androidx.fragment.app.FragmentActivity;
import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.auth.api.credentials.CredentialRequestResponse;
import com.google.android.gms.auth.api.credentials.CredentialsClient;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import android.view.View;
import android.app.PendingIntent;
import android.content.IntentSender;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.lanralin.snapmobileandroid.utilities.ErrorCallback;
import com.lanralin.snapmobileandroid.utilities.ResponseCallback;
import com.lanralin.snapmobileandroid.utilities.SharedPreferencesUtility;
import com.lanralin.snapmobileandroid.utilities.StringCallback;

import java.util.Map;

import logging.Logger2;

import org.json.JSONArray;
import org.json.JSONObject;

import app.session.UserSession;

import com.google.android.gms.common.api.Status;

// One listener class serving several login callbacks; the type picks which one.
public final class LoginCallbacks implements StringCallback, ErrorCallback, ResponseCallback, OnCompleteListener {
    /**
     * Branch selector shared by all four callback methods, so one value can mean different things
     * per method; for example 1 is the license error in onError but the credential read in
     * onComplete.
     */
    public final int type;
    public final LoginFragment fragment;

    public LoginCallbacks(LoginFragment loginFragment, int type) {
        this.type = type;
        this.fragment = loginFragment;
    }

    @Override
    public void onResult(int i, Object obj, String str) {
        switch (this.type) {
            case 0:
                LoginFragment loginFragment = this.fragment;
                // A reply that is not a JSON object reaches handleMlpResponse as null, the same
                // value the non-5xx error path passes.
                JSONObject mlpResponse = null;
                try {
                    mlpResponse = new JSONObject(str);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                loginFragment.handleMlpResponse(mlpResponse);
                return;
            case 3:
                LoginFragment loginFragment2 = this.fragment;
                JSONObject loginResponse = null;
                try {
                    loginResponse = new JSONObject(str);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                loginFragment2.handleLoginResponse(loginResponse);
                return;
            default:
                LoginFragment loginFragment3 = this.fragment;
                // The raw reply is saved before parsing, so the stored copy is kept even when
                // parsing fails.
                SharedPreferencesUtility.saveUiConfigs(loginFragment3.getContext(), str);
                JSONArray jSONArray = null;
                try {
                    jSONArray = new JSONArray(str);
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
                // Both flags start false, so a reply that is not an array, or an entry without
                // config_name or config_value, stops the scan and leaves unread settings off; the
                // length call on a null array throws inside the try.
                boolean googleSsoEnabled = false;
                boolean officeSsoEnabled = false;
                int index = 0;
                try {
                    while (index < jSONArray.length()) {
                        JSONObject config = jSONArray.getJSONObject(index);
                        // Names match case-insensitively, and a later entry with the same name
                        // overrides an earlier one.
                        if (config.getString("config_name").equalsIgnoreCase("MOBILE_ANDROID_GOOGLE_SSO_ENABLED")) {
                            googleSsoEnabled = UserSession.parseBooleanValue(config.getString("config_value"));
                        }
                        if (config.getString("config_name").equalsIgnoreCase("MOBILE_ANDROID_OFFICE_SSO_ENABLED")) {
                            officeSsoEnabled = UserSession.parseBooleanValue(config.getString("config_value"));
                        }
                        if (config.getString("config_name").equalsIgnoreCase("PORTAL_SOCKET_HOSTNAME")) {
                            UserSession.instance.portalSocketUrl = "https://" + config.getString("config_value").replaceAll(" ", "");
                        }
                        index++;
                    }
                } catch (Exception e4) {
                    e4.printStackTrace();
                }
                if (googleSsoEnabled) {
                    loginFragment3.loginButton.setVisibility(View.VISIBLE);
                }
                if (officeSsoEnabled) {
                    loginFragment3.ssoButton.setVisibility(View.VISIBLE);
                }
                // The divider, the Google sign-in area and the version label are shown once either
                // SSO option is on.
                if (googleSsoEnabled || officeSsoEnabled) {
                    loginFragment3.dividerView.setVisibility(View.VISIBLE);
                    loginFragment3.googleSignInView.setVisibility(View.VISIBLE);
                    loginFragment3.versionView.setVisibility(View.VISIBLE);
                }
                // credentialRequestStarted is static, so it blocks a second credential request
                // from any LoginFragment instance until a failed save clears it in onComplete type
                // 2; it is set before the request goes out.
                if (!loginFragment3.tokenLoginStarted && !LoginFragment.credentialRequestStarted && !loginFragment3.ssoLoginStarted) {
                    LoginFragment.credentialRequestStarted = true;
                    CredentialsClient credentialsClient = loginFragment3.credentialClient;
                    CredentialRequest credentialRequest = loginFragment3.requestOptions;
                    credentialsClient.request(credentialRequest).addOnCompleteListener(new LoginCallbacks(loginFragment3, 1));
                    return;
                }
                return;
        }
    }

    @Override
    public void onResponse(NetworkResponse response, int i, Object obj) {
    }

    @Override
    public void onError(VolleyError error, int i, Object obj) {
        switch (this.type) {
            case 1:
                if (error != null) {
                    NetworkResponse networkResponse = error.networkResponse;
                    // Integer division keeps the hundreds digit: 503 / 100 is 5 and opens the
                    // confirm dialog, while 404 / 100 is 4 and goes on to handleMlpResponse(null).
                    if (networkResponse != null) {
                        // Server-side failures (5xx) ask the user, others go on without a license
                        if (networkResponse.statusCode / 100 == 5) {
                            LoginFragment.showConfirmDialog(this.fragment);
                        } else {
                            this.fragment.handleMlpResponse(null);
                        }
                        // Logging happens after the dialog or handler call, with the response
                        // headers when present and otherwise the message alone.
                        Map map = networkResponse.headers;
                        if (map != null) {
                            Logger2.error("Volley Error getLicenseTask", error.getMessage() + " " + map.toString());
                            return;
                        } else if (error.getMessage() != null) {
                            Logger2.error("Volley error getLicenseTask", error.getMessage());
                            return;
                        } else {
                            return;
                        }
                    }
                }
                // Reached only when there is no error object or no network response; the splash is
                // hidden before the confirm dialog opens.
                this.fragment.hideSplashScreen();
                LoginFragment.showConfirmDialog(this.fragment);
                return;
            case 4:
                // Login failures reach handleLoginResponse as null, the same value an unparsable
                // reply produces in onResult type 3.
                this.fragment.handleLoginResponse(null);
                return;
            default:
                return;
        }
    }

    @Override
    public void onComplete(Task task) {
        LoginFragment loginFragment = this.fragment;
        switch (this.type) {
            case 0:
                // Runs when the Google sign-out started by LoginClickListener completes; sign-in
                // then starts whether or not the sign-out succeeded, since the task outcome is not
                // checked.
                loginFragment.hideSplashScreen();
                loginFragment.startGoogleSignIn();
                return;
            case 1:
                if (task.isSuccessful()) {
                    loginFragment.onCredentialRetrieved(((CredentialRequestResponse) task.getResult()).getCredential());
                } else {
                    Exception requestException = task.getException();
                    // A resolvable failure hands the user the resolution through
                    // startIntentSenderForResult with request code 34, whose result goes to the
                    // activity rather than to this listener; without an activity nothing happens.
                    if (requestException instanceof ResolvableApiException) {
                        ResolvableApiException resolvable = (ResolvableApiException) requestException;
                        if (resolvable != null) {
                            if (loginFragment.getActivity() != null) {
                                try {
                                    FragmentActivity activity = loginFragment.getActivity();
                                    PendingIntent pendingIntent = resolvable.getResolution();
                                    if (pendingIntent != null) {
                                        activity.startIntentSenderForResult(pendingIntent.getIntentSender(), 34, null, 0, 0, 0);
                                    }
                                } catch (IntentSender.SendIntentException e2) {
                                    Log.e("LoginFragment", Logger2.describe("Failed to send resolution.", e2));
                                }
                            }
                        }
                    } else if (requestException instanceof ApiException) {
                        Log.e("LoginFragment", Logger2.describe("Unsuccessful credential request.", requestException));
                        // Other API failures are only logged; status 4 gets an extra debug line
                        // reading sign-in required.
                        if (((ApiException) requestException).getStatusCode() == 4) {
                            Logger2.debug("LoginFragment", "Sign in required for Smart Lock");
                        }
                    }
                }
                return;
            case 2:
                if (task.isSuccessful()) {
                    Logger2.debug("LoginFragment", "SAVE: OK");
                } else {
                    Exception saveException = task.getException();
                    // A save needing user action launches its resolution with request code 35,
                    // distinct from the read's 34 so the activity can tell the two results apart.
                    if (saveException instanceof ResolvableApiException) {
                        ResolvableApiException saveResolvable = (ResolvableApiException) saveException;
                        try {
                            if (loginFragment.getActivity() != null) {
                                FragmentActivity activity2 = loginFragment.getActivity();
                                PendingIntent pendingIntent2 = saveResolvable.getResolution();
                                if (pendingIntent2 != null) {
                                    activity2.startIntentSenderForResult(pendingIntent2.getIntentSender(), 35, null, 0, 0, 0);
                                }
                            }
                        } catch (IntentSender.SendIntentException e3) {
                            Log.e("LoginFragment", Logger2.describe("Failed to send resolution.", e3));
                        }
                    } else {
                        Logger2.error("LoginFragment", "Failed to save credentials");
                    }
                    // Any failed save clears the static flag, which lets the next UI configuration
                    // reply start a new credential request.
                    LoginFragment.credentialRequestStarted = false;
                }
                return;
            default:
                try {
                    // Keeps the catch clause valid for the checked exception
                    if (false) {
                        throw (ApiException) null;
                    }
                    // getResult with ApiException.class rethrows a failed sign-in as ApiException,
                    // so a failure skips the token steps below and is only logged.
                    GoogleSignInAccount account = (GoogleSignInAccount) ((Task<?>) task).getResult(ApiException.class);
                    loginFragment.idToken = account.getIdToken();
                    // The sign-in time is stored under accessedSSO before the Google ID token is
                    // exchanged by requestTokenWithGoogleId.
                    loginFragment.prefs.edit().putLong("accessedSSO", System.currentTimeMillis()).apply();
                    loginFragment.requestTokenWithGoogleId(loginFragment.idToken);
                } catch (ApiException apiException) {
                    Logger2.error("Refresh Google SSO Token", "Code: " + apiException.getStatusCode() + ", Message: " + apiException.getMessage());
                }
                return;
        }
    }
}
