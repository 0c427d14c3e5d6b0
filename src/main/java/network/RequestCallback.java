package network;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

/** Receives the outcome of a request made for a screen; id tells the requests apart. */
public interface RequestCallback {
    void onResponse(String response, int id);

    void onFailure(VolleyError error, int id);

    void onNetworkResponse(NetworkResponse response, int id);
}
