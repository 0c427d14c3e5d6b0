/*
 * Once the single-account MSAL client exists, onCreated asks it to sign out with this same object
 * as callback, so the result is only logged and never stops the logout.
 */
package app.listeners;

import android.util.Log;

import com.microsoft.identity.client.IPublicClientApplication;
import com.microsoft.identity.client.ISingleAccountPublicClientApplication;
import com.microsoft.identity.client.exception.MsalException;

/**
 * Signs the Microsoft account out at logout, once the MSAL client has been created.
 */
public final class OfficeSignOutCallback implements IPublicClientApplication.ISingleAccountApplicationCreatedListener,
        ISingleAccountPublicClientApplication.SignOutCallback {

    public OfficeSignOutCallback() {
    }

    @Override
    public final void onCreated(ISingleAccountPublicClientApplication application) {
        application.signOut(this);
    }

    /**
     * Both listener interfaces declare this same method, so it receives failures of client
     * creation and of sign-out alike.
     */
    @Override
    public final void onError(MsalException exception) {
        Log.w("Logout", "Microsoft sign-out failed: " + exception.getMessage());
    }

    @Override
    public final void onSignOut() {
        Log.i("Logout", "Microsoft account signed out");
    }
}
