package app.snackbar;

import java.lang.ref.WeakReference;

/** One bar in the snackbar queue: its timeout (ms, -1 short, 0 long, -2 until dismissed) and its callback. */
public final class TimeoutRecord {
    public int timeout;
    public final WeakReference<SnackbarCallback> callbackRef;

    public TimeoutRecord(int timeout, SnackbarCallback callback) {
        this.timeout = timeout;
        this.callbackRef = new WeakReference<>(callback);
    }
}
