package adapters;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.lanralin.snapmobileandroid.utilities.StringCallback;

import callbacks.RequestCallbacks;
import network.RequestCallback;

/**
 * Hands the outcome of a request to a screen's RequestCallback: kind 3 is the success listener
 * (reply text), kind 4 the error listener, kind 5 the raw-response listener.
 */
public final class CallbackAdapter implements StringCallback, RequestCallbacks {
    public final RequestCallback callback;
    public final int kind;

    public CallbackAdapter(RequestCallback callback, int kind) {
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public void onResult(int requestCode, Object extra, String response) {
        if (callback != null) {
            callback.onResponse(response, requestCode);
        }
    }

    @Override
    public void onError(VolleyError volleyError, int requestCode, Object extra) {
        if (callback != null) {
            callback.onFailure(volleyError, requestCode);
        }
    }

    @Override
    public void onResponse(NetworkResponse networkResponse, int requestCode, Object extra) {
        if (callback != null) {
            callback.onNetworkResponse(networkResponse, requestCode);
        }
    }
}
