/*
 * Handles the login screen's buttons, chosen by type: Google sign-in (0), Office sign-in (1), and
 * any other value opening the wireless settings screen.
 */
package com.lanralin.snapmobileandroid.login;

import android.content.Intent;
import android.view.View;

public final class LoginClickListener implements View.OnClickListener {
    public final int type;
    public final LoginFragment fragment;

    public LoginClickListener(LoginFragment loginFragment, int type) {
        this.type = type;
        this.fragment = loginFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                // When the MLP dialog must be shown first, the click only opens it and no sign-in
                // state changes.
                if (this.fragment.shouldShowMlpDialog()) {
                    this.fragment.showMlpDialog();
                    return;
                }
                this.fragment.loadingLayout.setVisibility(View.VISIBLE);
                LoginFragment loginFragment = this.fragment;
                // ssoLoginStarted also stops LoginCallbacks from starting a credential request
                // when the UI configuration reply arrives.
                loginFragment.isGoogle = true;
                loginFragment.ssoLoginStarted = true;
                loginFragment.prefs.edit().putString("login_type", "google").apply();
                if (loginFragment.googleSignInClient != null) {
                    loginFragment.showLoadingState();
                    // Sign-in always follows a sign-out: when the task has already completed,
                    // sign-in starts here; otherwise LoginCallbacks type 0 runs the same two steps
                    // when it completes.
                    com.google.android.gms.tasks.Task signInTask = loginFragment.googleSignInClient.signOut();
                    if (signInTask.isComplete()) {
                        loginFragment.hideSplashScreen();
                        loginFragment.startGoogleSignIn();
                        return;
                    }
                    signInTask.addOnCompleteListener(new LoginCallbacks(loginFragment, 0));
                    return;
                }
                return;
            case 1:
                LoginFragment.startOfficeLogin(this.fragment, false);
                return;
            default:
                LoginFragment loginFragment2 = this.fragment;
                Intent intent = new Intent("android.settings.WIRELESS_SETTINGS");
                loginFragment2.startActivity(intent);
                return;
        }
    }
}
