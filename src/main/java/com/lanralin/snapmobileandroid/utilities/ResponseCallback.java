/*
 * Receives each raw Volley response with its request code and extra object.
 */
package com.lanralin.snapmobileandroid.utilities;

public interface ResponseCallback {
    void onResponse(com.android.volley.NetworkResponse networkResponse, int requestCode, Object extra);
}
