package app.meetings.ui;

import android.content.Context;

import api.ApiClient;

import app.session.UserSession;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.lanralin.snapmobileandroid.utilities.CallEventLogger;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

import java.util.HashMap;
import java.util.Map;

import logging.Logger2;

import network.RequestCallback;

/**
 * Reads the user's video meetings: GET {baseUrl}v2/domains/portal/users/{user}/video/conference
 * with the bearer token. The answer is a JSON object whose object values are meetings and whose
 * "iotum_domain" names the meeting service. It reaches the callback as request type 3 (the meeting
 * list); a failure reaches onFailure with the same type. Also reads the user's host profile on the
 * video service (.../video/profile), which the meetings screen shows and joins with.
 */
public final class MeetingListRequest {
    public static final int REQUEST_TYPE = 3;

    private MeetingListRequest() {
    }

    public static void load(Context context, RequestCallback callback) {
        get(context, "conference", response -> callback.onResponse(response, REQUEST_TYPE),
                error -> callback.onFailure(error, REQUEST_TYPE));
    }

    /** Reads the host profile and stores it (CallEventLogger.getUserProfile reads it back). */
    public static void loadProfile(Context context) {
        Context app = context == null ? null : context.getApplicationContext();
        get(app, "profile", response -> CallEventLogger.saveUserProfile(app, response),
                error -> Logger2.warn("MeetingListRequest", "profile not read: " + error));
    }

    private static void get(Context context, String item, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        if (context == null || UserSession.instance == null) {
            return;
        }
        String url = UserSession.instance.baseUrl + "v2/domains/portal/users/" + UserSession.getUserId() + "/video/" + item;
        if (!VolleyUtility.isValidUrl(url)) {
            return;
        }
        VolleyUtility.loadAccessToken(context);
        StringRequest request = new StringRequest(Request.Method.GET, url, listener, errorListener) {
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
