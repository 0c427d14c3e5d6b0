/*
 * Receives a response body with the request code and extra object it belongs to.
 */
package com.lanralin.snapmobileandroid.utilities;

public interface StringCallback {
    void onResult(int requestCode, Object extra, String str);
}
