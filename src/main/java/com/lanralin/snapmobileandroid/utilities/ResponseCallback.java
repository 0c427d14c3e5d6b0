package com.lanralin.snapmobileandroid.utilities;

/**
 * Called for every raw response, before the request reacts to its status code.
 */
public interface ResponseCallback {
    void onResponse(q1.j_2 networkResponse, int requestCode, Object extra);
}
