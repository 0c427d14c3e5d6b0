/*
 * Stand-in for the Microsoft Authentication Library (MSAL), which is not served here. There is
 * no Microsoft sign-in service on this machine: the single-account application is created at
 * once; signIn keeps the callback of the interactive sign-in, and the answer the service would
 * give is handed in by a test or the start command with completeSignIn / failSignIn /
 * cancelSignIn. The configuration resource is read only to check it exists.
 */
package com.microsoft.identity.client;

import android.app.Activity;
import android.content.Context;

import com.microsoft.identity.client.exception.MsalException;

public class PublicClientApplication implements ISingleAccountPublicClientApplication {
    private static AuthenticationCallback pendingSignIn;
    private static String[] pendingScopes;
    private static boolean signedIn;

    private PublicClientApplication() {
    }

    public static void createSingleAccountPublicClientApplication(Context context, int configFileResourceId,
                                                                  IPublicClientApplication.ISingleAccountApplicationCreatedListener listener) {
        try {
            context.getResources().openRawResource(configFileResourceId).close();
        } catch (Exception e) {
            listener.onError(new MsalException("invalid_configuration", "No MSAL configuration: " + e.getMessage()));
            return;
        }
        listener.onCreated(new PublicClientApplication());
    }

    @Override
    public void signIn(Activity activity, String loginHint, String[] scopes, AuthenticationCallback callback) {
        pendingSignIn = callback;
        pendingScopes = scopes;
    }

    @Override
    public void signOut(SignOutCallback callback) {
        signedIn = false;
        callback.onSignOut();
    }

    /** True while an interactive sign-in waits for its answer. */
    public static boolean isSignInPending() {
        return pendingSignIn != null;
    }

    public static String[] pendingScopes() {
        return pendingScopes;
    }

    /** Hands the waiting sign-in the access token the service would return. */
    public static void completeSignIn(String accessToken) {
        AuthenticationCallback callback = pendingSignIn;
        pendingSignIn = null;
        if (callback != null) {
            signedIn = true;
            callback.onSuccess(() -> accessToken);
        }
    }

    public static void failSignIn(String errorCode, String message) {
        AuthenticationCallback callback = pendingSignIn;
        pendingSignIn = null;
        if (callback != null) {
            callback.onError(new MsalException(errorCode, message));
        }
    }

    public static void cancelSignIn() {
        AuthenticationCallback callback = pendingSignIn;
        pendingSignIn = null;
        if (callback != null) {
            callback.onCancel();
        }
    }

    public static boolean isSignedIn() {
        return signedIn;
    }
}
