/*
 * Receives the result of the MSAL interactive sign-in. Success passes the access token to the
 * fragment's OAuth token request, and cancel is only logged. Failure either signs out through
 * MsalSignOutListener, which restarts Office login with true, or shows a generic error snackbar.
 */
package com.lanralin.snapmobileandroid.login;

import com.microsoft.identity.client.AuthenticationCallback;
import com.microsoft.identity.client.IAuthenticationResult;
import com.microsoft.identity.client.ISingleAccountPublicClientApplication;
import com.microsoft.identity.client.exception.MsalException;
import com.lanralin.snapmobileandroid.R;

import logging.Logger2;

public final class MsalAuthCallback implements AuthenticationCallback {
    public final MsalAppCreatedListener listener;

    public MsalAuthCallback(MsalAppCreatedListener msalAppCreatedListener) {
        this.listener = msalAppCreatedListener;
    }

    @Override
    public final void onCancel() {
        Logger2.debug("Authentication callback", "User cancelled login.");
    }

    @Override
    public final void onError(MsalException msalException) {
        Logger2.debug("Authentication callback", "Authentication failed: " + msalException.toString());
        MsalAppCreatedListener createdListener = this.listener;
        LoginFragment loginFragment = createdListener.fragment;
        // First failure signs out and retries once; a failed retry shows an error
        if (!createdListener.afterSignOut) {
            ISingleAccountPublicClientApplication iSingleAccountPublicClientApplication = loginFragment.msalApp;
            // With no stored app the failure ends silently, with no snackbar.
            if (iSingleAccountPublicClientApplication != null) {
                iSingleAccountPublicClientApplication.signOut(new MsalSignOutListener(loginFragment));
                return;
            }
            return;
        }
        loginFragment.showSnackbar(loginFragment.getString(R.string.unknown_error_has_occurred), null, null);
    }

    @Override
    public final void onSuccess(IAuthenticationResult iAuthenticationResult) {
        Logger2.debug("Authentication callback", "Successfully authenticated");
        MsalAppCreatedListener createdListener = this.listener;
        // The MSAL access token, not an ID token, is what is kept in idToken and sent to
        // requestOAuthToken.
        createdListener.fragment.idToken = iAuthenticationResult.getAccessToken();
        LoginFragment loginFragment = createdListener.fragment;
        // accessedSSO records the sign-in time, the same key Google sign-in writes in
        // LoginCallbacks, before the token request with false starts.
        loginFragment.prefs.edit().putLong("accessedSSO", System.currentTimeMillis()).apply();
        loginFragment.requestOAuthToken(iAuthenticationResult.getAccessToken(), false);
    }
}
