package app.meetings.ui;

import android.content.Context;

import api.ApiClient;

import app.session.UserSession;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

import java.util.HashMap;
import java.util.Map;

import network.RequestCallback;

/**
 * Reads the user's video meetings: GET {baseUrl}v2/domains/portal/users/{user}/video/conference
 * with the bearer token. The answer is a JSON object whose object values are meetings and whose
 * "iotum_domain" names the meeting service. It reaches the callback as request type 3 (the meeting
 * list); a failure reaches onFailure with the same type.
 */
public final class MeetingListRequest {
    public static final int REQUEST_TYPE = 3;

    private MeetingListRequest() {
    }

    public static void load(Context context, RequestCallback callback) {
        String url = UserSession.instance.baseUrl + "v2/domains/portal/users/" + UserSession.getUser() + "/video/conference";
        if (context == null || !VolleyUtility.isValidUrl(url)) {
            return;
        }
        VolleyUtility.loadAccessToken(context);
        StringRequest request = new StringRequest(Request.Method.GET, url,
                response -> callback.onResponse(response, REQUEST_TYPE),
                error -> callback.onFailure(error, REQUEST_TYPE)) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + ApiClient.accessToken);
                return headers;
            }
        };
        if (VolleyUtility.requestQueue == null) {
            VolleyUtility.requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(context);
        }
        VolleyUtility.requestQueue.add(request);
    }
}
