package dom;

import android.os.Bundle;
import android.util.Log;

import eventlogging.EventLogger;

/** The event logger used while no analytics is available: it logs that each event is skipped. */
public final class DomExceptionFactory implements EventLogger {
    public final int kind;

    public DomExceptionFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public void onBundleReceived(Bundle bundle) {
        Log.d("FirebaseCrashlytics", "Skipping logging Crashlytics event to Firebase, no Firebase Analytics");
    }
}
