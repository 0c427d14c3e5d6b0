package auth;

import android.content.Context;

import com.android.volley.Response;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

import logging.Logger2;

import org.json.JSONObject;

/** Answer of the silent Google sign-in token exchange: the new tokens are stored and the queue sent again. */
public final class LoginSuccessListener implements Response.Listener<String> {
    public final VolleyUtility owner;
    public final Context context;

    public LoginSuccessListener(VolleyUtility owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void onResponse(String response) {
        try {
            VolleyUtility.handleTokenResponse(context, new JSONObject(response), true);
        } catch (Exception e) {
            Logger2.logError("VolleyUtility", "Google token exchange answer not understood: " + e.getMessage());
        }
    }
}
