/*
 * Finishes the retry MsalAuthCallback starts after a failed sign-in: a completed sign-out restarts
 * Office login with true, and a failed sign-out shows the generic error snackbar.
 */
package com.lanralin.snapmobileandroid.login;

import com.microsoft.identity.client.ISingleAccountPublicClientApplication;
import com.microsoft.identity.client.exception.MsalException;
import com.lanralin.snapmobileandroid.R;

public final class MsalSignOutListener implements ISingleAccountPublicClientApplication.SignOutCallback {
    public final LoginFragment fragment;

    public MsalSignOutListener(LoginFragment loginFragment) {
        this.fragment = loginFragment;
    }

    @Override
    public final void onError(MsalException msalException) {
        LoginFragment loginFragment = this.fragment;
        loginFragment.showSnackbar(loginFragment.getString(R.string.unknown_error_has_occurred), null, null);
    }

    @Override
    public final void onSignOut() {
        // The true argument differs from the false a button click passes in LoginClickListener.
        LoginFragment.startOfficeLogin(this.fragment, true);
    }
}
