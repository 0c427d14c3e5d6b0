package com.lanralin.snapmobileandroid.objects;

import org.json.JSONObject;

/**
 * Tells whether a message object read from the server can be shown: it has an id and a sender,
 * and either text or media.
 */
public final class ChatMessageValidator {
    private ChatMessageValidator() {
    }

    public static boolean isValid(JSONObject json) {
        if (json == null || !json.has("id")) {
            return false;
        }
        boolean hasSender = json.has("from_uid") || json.has("from_num");
        boolean hasContent = !json.optString("text", "").isEmpty() || json.has("media_link") || json.has("remotepath")
                || json.optString("type", "").contains("media");
        return hasSender && hasContent;
    }
}
