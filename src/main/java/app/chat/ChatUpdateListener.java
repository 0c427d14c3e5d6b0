/*
 * Receives the response to a media URL request, parses it as a JSON array and hands it to the
 * activity's handleMediaUrlResponse. A response that is not a JSON array, or an exception thrown
 * by the handler, is printed and dropped. The error and raw network response callbacks do nothing,
 * so only a string result reaches the activity.
 */
package app.chat;

import com.lanralin.snapmobileandroid.ChatAndSmsDetailsBubbleActivity;
import com.lanralin.snapmobileandroid.utilities.ErrorCallback;
import com.lanralin.snapmobileandroid.utilities.ResponseCallback;
import com.lanralin.snapmobileandroid.utilities.StringCallback;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import org.json.JSONArray;

public final class ChatUpdateListener implements StringCallback, ErrorCallback, ResponseCallback {

    public final ChatAndSmsDetailsBubbleActivity activity;

    public ChatUpdateListener(ChatAndSmsDetailsBubbleActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(int code, Object request, String response) {
        try {
            JSONArray jsonArray = new JSONArray(response);
            this.activity.handleMediaUrlResponse(jsonArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onError(VolleyError volleyError, int i, Object obj) {
    }

    @Override
    public final void onResponse(NetworkResponse networkResponse, int i, Object obj) {
    }
}
