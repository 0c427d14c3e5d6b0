/*
 * Provides an account authenticator that handles no account work: adding an account and confirming
 * credentials return null, and every other operation throws UnsupportedOperationException. Its
 * only state is the Context handed to the superclass.
 */
package accountsync;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.content.Context;
import android.os.Bundle;

public final class StubAccountAuthenticator extends AbstractAccountAuthenticator {
    @Override
    public Bundle addAccount(AccountAuthenticatorResponse accountAuthenticatorResponse, String s, String s1, String[] strings, Bundle bundle) {
        return null;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse accountAuthenticatorResponse, Account account, Bundle bundle) {
        return null;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse accountAuthenticatorResponse, String s) {
        // Unlike addAccount and confirmCredentials, this and the remaining overrides throw instead
        // of returning null, so any caller reaching them gets an UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse accountAuthenticatorResponse, Account account, String s, Bundle bundle) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getAuthTokenLabel(String s) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse accountAuthenticatorResponse, Account account, String[] strings) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse accountAuthenticatorResponse, Account account, String s, Bundle bundle) {
        throw new UnsupportedOperationException();
    }

    public StubAccountAuthenticator(Context context) {
        // The context is passed straight to AbstractAccountAuthenticator; no other state is kept.
        super(context);
    }
}
