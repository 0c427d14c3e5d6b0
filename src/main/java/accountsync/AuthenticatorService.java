/*
 * Bound Android service that builds the account authenticator in onCreate, before any bind, and
 * hands every binding client that authenticator's binder.
 */
package accountsync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Hands the system the app's account authenticator (StubAccountAuthenticator). */
public class AuthenticatorService extends Service {
    private StubAccountAuthenticator authenticator;

    @Override
    public void onCreate() {
        super.onCreate();
        authenticator = new StubAccountAuthenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }
}
