package com.lanralin.snapmobileandroid.objects;

import android.content.Context;
import android.net.Uri;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Objects;
import java.util.StringTokenizer;

/**
 * One chat, SMS or MMS message of a conversation (also a meeting chat message). Messages built
 * locally for a send in progress have isMedia set and a local mediaUri.
 */
public class ChatMessage {
    public String timestamp;
    public String type;
    public String text;
    /** Sender as "user@domain" (or the sending number for SMS). */
    public String fromUid;
    public String fromNum;
    public String sessionId;
    public String id;
    public String senderName;
    public String smsAni;
    public ArrayList<String> participants = new ArrayList<>();
    /** New conversation name carried by a "chat-name-change" message. */
    public String newSessionName;
    public boolean isImage;
    public boolean isVideo;
    public boolean isGif;
    /** A local media message that is still being sent. */
    public boolean isMedia;
    /** Media subtype, e.g. "jpeg", "gif", "mp4". */
    public String mediaExtension;
    /** Local content Uri while sending, the server URL once known. */
    public Uri mediaUri;
    public String thumbnailPath;

    public ChatMessage(String timestamp, String type, String text, String fromUid, String fromNum,
                       String sessionId, String id) {
        this.timestamp = timestamp;
        this.type = type;
        this.text = text;
        this.fromUid = fromUid;
        this.fromNum = fromNum;
        this.sessionId = sessionId;
        this.id = id;
    }

    /**
     * Fills participants from the server's raw list text: backslashes, edge quotes and brackets
     * are dropped, then the text is split at commas. "null" or an empty text gives an empty list.
     */
    public void setParticipants(String raw) {
        participants = new ArrayList<>();
        if (raw == null || raw.equalsIgnoreCase("null")) {
            return;
        }
        String cleaned = raw.replaceAll("\\\\", "")
                .replaceAll("^\"|\"$", "")
                .replaceAll("\\[", "")
                .replaceAll("\\]", "");
        StringTokenizer tokenizer = new StringTokenizer(cleaned, ",");
        while (tokenizer.hasMoreTokens()) {
            participants.add(tokenizer.nextToken().replaceAll("\"", "").trim());
        }
    }

    /**
     * Builds a message from one server or socket record (keys id, session_id, timestamp, type,
     * text, from_uid, from_num, from_name, smsani, participants, media_type, remotepath or
     * media_link). Returns null when the record has no id.
     */
    public static ChatMessage fromJson(Context context, JSONObject json) {
        if (json == null || !json.has("id")) {
            return null;
        }
        ChatMessage message = new ChatMessage(json.optString("timestamp", ""), json.optString("type", "chat"),
                json.optString("text", ""), json.optString("from_uid", ""), json.optString("from_num", ""),
                json.optString("session_id", ""), json.optString("id", ""));
        if (json.has("from_name")) {
            message.senderName = json.optString("from_name");
        }
        if (json.has("smsani")) {
            message.smsAni = json.optString("smsani");
        }
        if (json.has("participants")) {
            message.setParticipants(json.optString("participants"));
        }
        if ("chat-name-change".equals(message.type)) {
            message.newSessionName = message.text;
        }
        String mime = json.optString("media_type", "");
        if (mime.length() > 0 && !mime.equals("null")) {
            if (mime.contains("image")) {
                message.isImage = true;
                message.isGif = mime.contains("gif");
            } else if (mime.contains("video")) {
                message.isVideo = true;
            }
            message.mediaExtension = mime.substring(mime.indexOf('/') + 1).replaceAll("jpg", "jpeg");
        }
        String link = json.optString("remotepath", "");
        if (link.length() == 0 || link.equals("null")) {
            link = json.optString("media_link", "");
        }
        if (link.length() > 0 && !link.equals("null")) {
            message.mediaUri = Uri.parse(link.replaceAll("\\\\", ""));
        }
        return message;
    }

    /** True for chat-media and mms messages. */
    public boolean hasMedia() {
        return "chat-media".equals(type) || "mms".equals(type) || isImage || isVideo || isMedia;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ChatMessage)) {
            return false;
        }
        ChatMessage other = (ChatMessage) o;
        return Objects.equals(id, other.id) && Objects.equals(sessionId, other.sessionId)
                && Objects.equals(timestamp, other.timestamp) && Objects.equals(type, other.type)
                && Objects.equals(text, other.text) && Objects.equals(fromUid, other.fromUid)
                && Objects.equals(mediaUri, other.mediaUri);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, sessionId, timestamp, type, text, fromUid, mediaUri);
    }
}
