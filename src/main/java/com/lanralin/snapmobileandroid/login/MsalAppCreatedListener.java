/*
 * Receives the single-account MSAL application once it is created, stores it on the login fragment
 * and starts an interactive sign-in with the fragment's scopes. The afterSignOut flag travels to
 * MsalAuthCallback, which uses it to choose between signing out and retrying or showing an error.
 * A creation error is only logged.
 */
package com.lanralin.snapmobileandroid.login;

import com.microsoft.identity.client.IPublicClientApplication;
import com.microsoft.identity.client.ISingleAccountPublicClientApplication;
import com.microsoft.identity.client.exception.MsalException;

import logging.Logger2;

public final class MsalAppCreatedListener implements IPublicClientApplication.ISingleAccountApplicationCreatedListener {
    public final LoginFragment fragment;
    public final boolean afterSignOut;

    public MsalAppCreatedListener(LoginFragment loginFragment, boolean afterSignOut) {
        this.fragment = loginFragment;
        this.afterSignOut = afterSignOut;
    }

    @Override
    public final void onCreated(ISingleAccountPublicClientApplication iSingleAccountPublicClientApplication) {
        LoginFragment loginFragment = this.fragment;
        loginFragment.msalApp = iSingleAccountPublicClientApplication;
        // The app is stored even when the fragment has no activity, but sign-in needs one, so
        // nothing more happens then.
        if (loginFragment.getActivity() == null) {
            return;
        }
        loginFragment.msalApp.signIn(loginFragment.getActivity(), null, LoginFragment.scopes, new MsalAuthCallback(this));
    }

    @Override
    public final void onError(MsalException msalException) {
        Logger2.debug("MsalException", msalException.getMessage());
    }
}
