package com.lanralin.snapmobileandroid.login;

import com.android.volley.NetworkResponse;
import com.lanralin.snapmobileandroid.utilities.ResponseCallback;

import logging.Logger2;

/** Logs the raw answer of a login-screen request (the id tells which one). */
public final class LoginResponseLogger implements ResponseCallback {
    public final int id;

    public LoginResponseLogger(int id) {
        this.id = id;
    }

    @Override
    public void onResponse(NetworkResponse networkResponse, int requestCode, Object extra) {
        Logger2.log("LoginHelper", "request " + id + " answered with status " + (networkResponse == null ? -1 : networkResponse.statusCode));
    }
}
