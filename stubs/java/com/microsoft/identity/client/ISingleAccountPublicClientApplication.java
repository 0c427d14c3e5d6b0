/*
 * Stand-in for the Microsoft Authentication Library (MSAL), which is not served here.
 */
package com.microsoft.identity.client;

import android.app.Activity;

import com.microsoft.identity.client.exception.MsalException;

public interface ISingleAccountPublicClientApplication extends IPublicClientApplication {
    interface SignOutCallback {
        void onSignOut();

        void onError(MsalException exception);
    }

    void signIn(Activity activity, String loginHint, String[] scopes, AuthenticationCallback callback);

    void signOut(SignOutCallback callback);
}
