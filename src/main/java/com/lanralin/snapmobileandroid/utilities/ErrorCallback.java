package com.lanralin.snapmobileandroid.utilities;

/**
 * Receives each failure with the request code and extra given to the listener.
 */
public interface ErrorCallback {
    void onError(q1.q_2 volleyError, int requestCode, Object extra);
}
