package errors;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanralin.snapmobileandroid.objects.PendingRequest;
import com.lanralin.snapmobileandroid.utilities.ErrorCallback;

/**
 * Error listener of the API requests: hands the failure to the caller's ErrorCallback with the
 * request id and tag of the request. The request's own status handling (token refresh, forced
 * logout) runs in the request before this listener is told.
 */
public final class ObjectErrorListener implements Response.ErrorListener {
    public final int kind;
    /** The request as it can be sent again; null for the simple form requests. */
    public final PendingRequest pendingRequest;
    public final ErrorCallback callback;
    public final int requestId;
    public final Object tag;
    public final Context context;

    /** A plain forwarder (kind 15 is the simple form request). */
    public ObjectErrorListener(int kind, ErrorCallback callback) {
        this.kind = kind;
        this.pendingRequest = null;
        this.callback = callback;
        this.requestId = -1;
        this.tag = null;
        this.context = null;
    }

    public ObjectErrorListener(PendingRequest pendingRequest, ErrorCallback callback, Context context) {
        this(pendingRequest, callback, -1, null, context);
    }

    public ObjectErrorListener(PendingRequest pendingRequest, ErrorCallback callback, int requestId, Object tag, Context context) {
        this.kind = 0;
        this.pendingRequest = pendingRequest;
        this.callback = callback;
        this.requestId = requestId;
        this.tag = tag;
        this.context = context;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (callback != null) {
            callback.onError(error, requestId, tag);
        }
    }
}
