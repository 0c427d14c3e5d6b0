/*
 * Receives a Volley failure with the request code and extra object of its request.
 */
package com.lanralin.snapmobileandroid.utilities;

public interface ErrorCallback {
    void onError(com.android.volley.VolleyError volleyError, int requestCode, Object extra);
}
