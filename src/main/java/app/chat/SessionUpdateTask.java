/*
 * Sends chat-session requests for the bubble activity to the API base URL, choosing the request by
 * mode. Mode 0 renames the current session using the static session id. Any other mode posts text
 * as a complete request body, and when no session id is known yet, it adopts the one the server
 * returns and reloads the messages. Both wait for ApiClient.post to return a response string;
 * ChatDialogListener submits mode 0 to an executor.
 */
package app.chat;

import com.lanralin.snapmobileandroid.ChatAndSmsDetailsBubbleActivity;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

import app.session.UserSession;
import logging.Logger2;
import api.ApiClient;
import network.RequestOptions;

import java.net.URLEncoder;

import org.json.JSONObject;

public final class SessionUpdateTask implements Runnable {
    public final int mode;
    public final ChatAndSmsDetailsBubbleActivity activity;
    public final String text;

    public SessionUpdateTask(ChatAndSmsDetailsBubbleActivity activity, String text, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
        try {
            // Only the session name is URL-encoded; domain, user and session id are inserted as
            // they are, and send_update_message=yes goes with every rename.
            String data = "object=messagesession&action=update&domain=" +
                    UserSession.getDomain() +
                    "&user=" + UserSession.getUser() +
                    "&session_id=" + ChatAndSmsDetailsBubbleActivity.sessionId +
                    "&session_name=" + URLEncoder.encode(text, "utf-8") +
                    "&send_update_message=yes";

            String response = ApiClient.post(UserSession.instance.baseUrl, data, new RequestOptions(-1, 4), VolleyUtility.getRequestQueue(activity));

            if (null != response) {
                Logger2.log("Set name response", response);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        break;

            default:
        JSONObject response1 = null;

        try {
            // If the post throws or its reply is not valid JSON, response1 stays null.
            response1 = new JSONObject(ApiClient.post(UserSession.instance.baseUrl, text, new RequestOptions(-1, 4), VolleyUtility.getRequestQueue(activity)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An id is adopted only when none is known yet (""). In that case the message list is
        // refreshed even when response1 is null, and when a new id is taken, isSms is recomputed
        // from the contact.
        if ("".equals(ChatAndSmsDetailsBubbleActivity.sessionId)) {
            if (response1 != null) {
                try {
                    String sessionId = response1.getString("session_id");
                    if (!sessionId.equals(ChatAndSmsDetailsBubbleActivity.sessionId)) {
                        Logger2.log("ChatAndSmsDetailsBubbleActivity", "Session ID changed from " + ChatAndSmsDetailsBubbleActivity.sessionId + " to " + sessionId + " after sending chat");

                        activity.isSms = activity.isPhoneNumberContact();
                    }

                    ChatAndSmsDetailsBubbleActivity.sessionId = sessionId;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            ChatAndSmsDetailsBubbleActivity.refreshMessages(false);
        }

        Logger2.log("ChatAndSmsDetailsBubbleActivity", "ChatAndSmsDetailsBubbleActivity");
                break;
        }
    }
}
