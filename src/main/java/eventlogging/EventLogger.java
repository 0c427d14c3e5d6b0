package eventlogging;

import android.os.Bundle;

/** Receives analytics event bundles. */
public interface EventLogger {
    void onBundleReceived(Bundle bundle);
}
