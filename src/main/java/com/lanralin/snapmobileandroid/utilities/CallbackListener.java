/*
 * Adapts a Volley string listener to StringCallback. Each successful body is passed on with the
 * request code and extra object fixed when the listener was built, so one callback can tell
 * several requests apart.
 */
package com.lanralin.snapmobileandroid.utilities;

public final class CallbackListener implements com.android.volley.Response.Listener<String> {

    public final StringCallback callback;
    public final int requestCode;
    public final Object extra;

    public CallbackListener(StringCallback stringCallback, int requestCode, Object obj) {
        this.callback = stringCallback;
        this.requestCode = requestCode;
        this.extra = obj;
    }

    @Override // q1.o_2
    public final void onResponse(String obj) {
        this.callback.onResult(this.requestCode, this.extra, (String) obj);
    }
}
