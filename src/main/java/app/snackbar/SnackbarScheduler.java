package app.snackbar;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Queue of the app's snackbars: one is shown at a time, the next one waits; the shown one is
 * taken away when its timeout runs out. Callers change {@link #current}/{@link #next} under
 * {@link #lock}.
 */
public final class SnackbarScheduler {
    private static final int MSG_TIMEOUT = 0;
    private static SnackbarScheduler instance;

    public final Object lock = new Object();
    public TimeoutRecord current;
    public TimeoutRecord next;
    public final Handler handler = new Handler(Looper.getMainLooper(), this::handleTimeout);

    public static synchronized SnackbarScheduler getInstance() {
        if (instance == null) {
            instance = new SnackbarScheduler();
        }
        return instance;
    }

    public boolean isCurrent(SnackbarCallback callback) {
        return current != null && callback != null && current.callbackRef.get() == callback;
    }

    /** Arms the timeout of a shown record; a -2 record stays until it is dismissed. */
    public void scheduleTimeout(TimeoutRecord record) {
        if (record == null || record.timeout == -2) {
            return;
        }
        int delay = record.timeout > 0 ? record.timeout : (record.timeout == -1 ? 1500 : 2750);
        handler.removeCallbacksAndMessages(record);
        handler.sendMessageDelayed(Message.obtain(handler, MSG_TIMEOUT, record), delay);
    }

    /**
     * Takes a record's bar away with the given event. False when its bar is gone already, so the
     * caller moves on at once.
     */
    public boolean isValid(TimeoutRecord record, int event) {
        SnackbarCallback callback = record.callbackRef.get();
        if (callback == null) {
            return false;
        }
        handler.removeCallbacksAndMessages(record);
        callback.dismiss(event);
        return true;
    }

    /** Shows the waiting record, if any. */
    public void showNext() {
        if (next == null) {
            return;
        }
        current = next;
        next = null;
        SnackbarCallback callback = current.callbackRef.get();
        if (callback != null) {
            callback.show();
            scheduleTimeout(current);
        } else {
            current = null;
        }
    }

    /** A bar went away (timeout, action, swipe): the next one is shown. */
    public void onDismissed(SnackbarCallback callback) {
        synchronized (lock) {
            if (isCurrent(callback)) {
                handler.removeCallbacksAndMessages(current);
                current = null;
                showNext();
            }
        }
    }

    private boolean handleTimeout(Message message) {
        if (message.what != MSG_TIMEOUT) {
            return false;
        }
        TimeoutRecord record = (TimeoutRecord) message.obj;
        synchronized (lock) {
            if (current == record) {
                isValid(record, 2);
            }
        }
        return true;
    }
}
