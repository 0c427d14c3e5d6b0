package network;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

/**
 * Receives the outcome of a screen's request by request type: the body, the failure, or the raw
 * response.
 */
public interface ResponseListener {
    void onResponse(String response, int requestType);

    void onFailure(VolleyError error, int requestType);

    void onNetworkResponse(NetworkResponse response, int requestType);
}
