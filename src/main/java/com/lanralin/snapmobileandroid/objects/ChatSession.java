package com.lanralin.snapmobileandroid.objects;

import android.content.Context;

import app.chat.TaskRunnable;
import app.session.Contact;
import app.session.UserSession;

import com.lanralin.snapmobileandroid.utilities.ContactLookup;
import com.lanralin.snapmobileandroid.utilities.ErrorCallback;
import com.lanralin.snapmobileandroid.utilities.ResponseCallback;
import com.lanralin.snapmobileandroid.utilities.StringCallback;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;

import logging.Logger2;

/**
 * One chat or SMS conversation as listed by the server ("messagesession"), plus the static list of
 * all conversations that the list tab, the conversation screens and the socket handlers share.
 */
public class ChatSession {
    /** Every known conversation, newest first once sorted. */
    public static ArrayList<ChatSession> sessions = new ArrayList<>();
    /** True while a list request is on its way; the list observer keeps the view state meanwhile. */
    public static boolean fetching = false;

    public String id;
    /** The other party: "user@domain" for chat, a phone number for SMS. */
    public String number;
    /** The user's own number used for SMS/MMS in this conversation; empty for chat. */
    public String smsNumber;
    public String lastTimestamp;
    public String lastMessage;
    public String lastSender;
    /** "read" or "unread". */
    public String status;
    public String muted;
    public ArrayList<String> participants;
    public String sessionType;
    public String sessionName;
    public Contact contact;

    public ChatSession(String id, String number, String smsNumber, String lastTimestamp, String lastMessage,
                       String lastSender, String status, String muted, ArrayList<String> participants,
                       String sessionType) {
        this.id = id;
        this.number = number;
        this.smsNumber = smsNumber;
        this.lastTimestamp = lastTimestamp;
        this.lastMessage = lastMessage;
        this.lastSender = lastSender;
        this.status = status;
        this.muted = muted;
        this.participants = participants != null ? participants : new ArrayList<>();
        this.sessionType = sessionType;
        this.contact = lookupContact(number);
    }

    private static Contact lookupContact(String remote) {
        if (remote == null || remote.length() == 0) {
            return null;
        }
        String key = remote.contains("@") ? remote.substring(0, remote.indexOf('@')) : remote;
        try {
            return ContactLookup.findContact(key);
        } catch (Exception e) {
            return null;
        }
    }

    /** True for a group conversation (a participant list was given). */
    public boolean isGroup() {
        return participants != null && !participants.isEmpty();
    }

    /**
     * Asks the server for the user's conversations. The reply (a JSON array) replaces the static
     * list through TaskRunnable kind 13, which then refreshes the list tab.
     */
    public static void fetchChatHistory(Context context) {
        if (context == null || UserSession.instance == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("object", "messagesession");
        params.put("action", "read");
        params.put("domain", UserSession.getDomain());
        params.put("user", UserSession.getUser());
        params.put("format", "json");
        synchronized (ChatSession.class) {
            fetching = true;
        }
        Logger2.log("ChatSession", "fetchChatHistory " + params);
        ListCallback callback = new ListCallback();
        VolleyUtility.sendRequest(context, UserSession.instance.baseUrl, params, callback, callback, callback);
    }

    /** Receives the conversation list. */
    static final class ListCallback implements StringCallback, ErrorCallback, ResponseCallback {
        @Override
        public void onResult(int requestCode, Object extra, String response) {
            // The parser appends, so the old list goes first.
            sessions.clear();
            new TaskRunnable(null, 13, response).run();
        }

        @Override
        public void onError(VolleyError volleyError, int requestCode, Object extra) {
            Logger2.warn("ChatSession", "Conversation list request failed: " + volleyError);
            synchronized (ChatSession.class) {
                fetching = false;
            }
        }

        @Override
        public void onResponse(NetworkResponse networkResponse, int requestCode, Object extra) {
        }
    }

    /** Empties the list and loads it again from the server. */
    public static void clearSessions(Context context) {
        sessions.clear();
        fetchChatHistory(context);
    }

    public static ChatSession findSession(String id) {
        if (id == null) {
            return null;
        }
        for (ChatSession session : new ArrayList<>(sessions)) {
            if (session != null && id.equals(session.id)) {
                return session;
            }
        }
        return null;
    }

    /**
     * The id of the one-to-one conversation with number (domain part ignored), or "" when there is
     * none yet; a new conversation then takes the id the server returns for the first message.
     */
    public static String getSessionIdForNumber(String number) {
        if (number == null) {
            return "";
        }
        String wanted = number.contains("@") ? number.substring(0, number.indexOf('@')) : number;
        for (ChatSession session : new ArrayList<>(sessions)) {
            if (session == null || session.number == null || session.isGroup()) {
                continue;
            }
            String remote = session.number.contains("@")
                    ? session.number.substring(0, session.number.indexOf('@')) : session.number;
            if (remote.equals(wanted)) {
                return session.id;
            }
        }
        return "";
    }

    /**
     * One-to-one conversations are always listed; group conversations only when the account lists
     * groups and the server API is 41 or newer (the same rule the socket handler applies).
     */
    public static boolean isValidParticipantList(ArrayList<String> participants) {
        if (participants == null || participants.isEmpty()) {
            return true;
        }
        return UserSession.instance.unusedFlagI && UserSession.isApiVersion41OrHigher();
    }

    public static boolean remove(String id) {
        ChatSession session = findSession(id);
        return session != null && sessions.remove(session);
    }
}
