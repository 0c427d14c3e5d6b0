package com.lanralin.snapmobileandroid.objects;

import android.content.Context;

import app.chat.TaskRunnable;
import app.session.UserSession;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.lanralin.snapmobileandroid.ChatAndSmsDetailsBubbleActivity;
import com.lanralin.snapmobileandroid.fragments.tabs.ChatAndSMSFragment;
import com.lanralin.snapmobileandroid.fragments.tabs.details.ChatAndSMSDetailsFragment;
import com.lanralin.snapmobileandroid.utilities.ErrorCallback;
import com.lanralin.snapmobileandroid.utilities.ResponseCallback;
import com.lanralin.snapmobileandroid.utilities.StringCallback;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;

import api.ApiClient;
import logging.Logger2;
import network.RequestOptions;

/**
 * The messages of the open conversation and their pager. The first page asks for 50 messages from
 * offset 0, each older page for 100 from the number already loaded (TaskRunnable kind 12). The
 * reply replaces (first page) or extends (older page) {@link #messages} and is handed to the open
 * conversation screen.
 */
public class MessageQueue implements StringCallback, ErrorCallback, ResponseCallback {
    /** Messages of the open conversation, oldest first. */
    public static ArrayList<ChatMessage> messages = new ArrayList<>();
    /** Non-null once a conversation screen has used the queue. */
    public static MessageQueue activeQueue;
    /** The user's number the open SMS conversation sends from. */
    public static String activeAni;

    /** Start index of the page last requested. */
    public int offset = 0;
    public String sessionId;
    public boolean scroll;
    /** True while a page request is on its way. */
    public boolean loading;
    /** False once a page came back shorter than asked for. */
    public boolean hasMore = true;

    public static synchronized MessageQueue getInstance() {
        if (activeQueue == null) {
            activeQueue = new MessageQueue();
        }
        return activeQueue;
    }

    /**
     * Requests one page of the conversation's history. Offset 0 starts over; a larger offset loads
     * the older messages before the ones already held.
     */
    public void requestMessages(int offset, String sessionId, boolean scroll) {
        if (sessionId == null || sessionId.equals("")) {
            return;
        }
        if (offset > 0 && (loading || !hasMore || !sessionId.equals(this.sessionId))) {
            return;
        }
        this.offset = offset;
        this.sessionId = sessionId;
        this.scroll = scroll;
        if (offset == 0) {
            hasMore = true;
        }
        loading = true;
        new TaskRunnable(this, 12, sessionId).run();
    }

    /** Loads the next older page of the open conversation, if there is one. */
    public void requestOlderMessages() {
        if (sessionId != null && hasMore && !loading && messages.size() > 0) {
            requestMessages(messages.size(), sessionId, false);
        }
    }

    @Override
    public void onResult(int requestCode, Object extra, String response) {
        loading = false;
        ArrayList<ChatMessage> page = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(response);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                ChatMessage message = ChatMessage.fromJson(null, item);
                if (message != null) {
                    page.add(message);
                }
            }
        } catch (Exception e) {
            Logger2.warn("MessageQueue", "Unreadable message list: " + e.getMessage());
            return;
        }
        int asked = offset == 0 ? 50 : 100;
        hasMore = page.size() >= asked;
        // The server sends newest first.
        Collections.reverse(page);
        String pageSession = page.size() > 0 ? page.get(0).sessionId : "";
        if (pageSession != null && pageSession.length() > 0 && !sessionId.equals(pageSession)) {
            Logger2.warn("MessageQueue", "Page for another conversation ignored");
            return;
        }
        if (offset == 0) {
            messages.clear();
            messages.addAll(page);
        } else {
            page.removeIf(messages::contains);
            messages.addAll(0, page);
        }
        Logger2.log("MessageQueue", messages.size() + " messages for session " + sessionId);
        deliver(scroll);
    }

    /** Hands the queue to the conversation screen showing this session. */
    private void deliver(boolean scroll) {
        ChatAndSMSDetailsFragment fragment = ChatAndSMSDetailsFragment.activeFragment;
        if (fragment != null && fragment.isAdded() && sessionId.equals(ChatAndSMSDetailsFragment.conversationId)) {
            fragment.updateMessages(scroll);
            return;
        }
        ChatAndSmsDetailsBubbleActivity bubble = ChatAndSmsDetailsBubbleActivity.instance;
        if (bubble != null && sessionId.equals(ChatAndSmsDetailsBubbleActivity.sessionId)) {
            bubble.onMessagesReceived(scroll);
        }
    }

    @Override
    public void onError(VolleyError volleyError, int requestCode, Object extra) {
        loading = false;
        Logger2.warn("MessageQueue", "Message list request failed: " + volleyError);
    }

    @Override
    public void onResponse(NetworkResponse networkResponse, int requestCode, Object extra) {
    }

    /**
     * Records how many messages of the session are still unread. At zero the session counts as
     * read: it is marked read in the list (and the tab badge recounted) and, when notifyServer is
     * set, on the server. Runs the request on the calling thread, so call it off the main thread.
     */
    public void updateUnreadCount(int unread, String sessionId, boolean notifyServer) {
        if (sessionId == null || sessionId.equals("") || unread > 0) {
            return;
        }
        ChatSession session = ChatSession.findSession(sessionId);
        if (session != null) {
            session.status = "read";
        }
        ChatAndSMSFragment list = ChatAndSMSFragment.instance;
        if (list != null && list.getActivity() != null) {
            list.getActivity().runOnUiThread(list::updateBadge);
        }
        if (notifyServer && UserSession.instance != null) {
            String command = "object=messagesession&action=update&domain=" + UserSession.getDomain()
                    + "&user=" + UserSession.getUser() + "&session_id=" + sessionId + "&last_status=read";
            try {
                Context context = ChatAndSMSDetailsFragment.activeFragment != null
                        ? ChatAndSMSDetailsFragment.activeFragment.getContext() : null;
                if (context == null) {
                    context = ChatAndSmsDetailsBubbleActivity.instance;
                }
                String userAgent = context != null ? VolleyUtility.buildUserAgent(context) : "";
                ApiClient.sendRequest(UserSession.instance.baseUrl, command, new RequestOptions(-1, 4),
                        12000, 40000, true, userAgent);
            } catch (Exception e) {
                Logger2.warn("MessageQueue", "Read mark failed: " + e.getMessage());
            }
        }
    }
}
