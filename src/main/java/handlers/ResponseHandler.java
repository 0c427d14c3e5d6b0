package handlers;

import com.android.volley.Response;
import com.lanralin.snapmobileandroid.utilities.StringCallback;

import org.json.JSONObject;

/**
 * Volley listener of a JSON request: passes the reply text, under the request's id, on.
 */
public final class ResponseHandler implements Response.Listener<JSONObject> {
    public final StringCallback listener;
    public final int requestCode;

    public ResponseHandler(StringCallback listener, int requestCode) {
        this.listener = listener;
        this.requestCode = requestCode;
    }

    @Override
    public void onResponse(JSONObject response) {
        listener.onResult(requestCode, null, response != null ? response.toString() : null);
    }
}
