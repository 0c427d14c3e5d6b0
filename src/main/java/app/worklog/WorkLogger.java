/*
 * Single shared logger whose debug method writes straight to the Android debug log under the
 * caller's tag.
 */
package app.worklog;

import android.util.Log;

/** Logger of the background-job helpers. */
public final class WorkLogger {
    private static final WorkLogger instance = new WorkLogger();

    public static WorkLogger get() {
        return instance;
    }

    public void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
