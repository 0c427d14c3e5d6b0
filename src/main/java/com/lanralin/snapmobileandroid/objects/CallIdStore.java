package com.lanralin.snapmobileandroid.objects;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Reads the stored call-id list ("callId,millis" entries, saved as a JSON array by
 * MyFirebaseMessagingService.updateCallIdSet).
 */
public final class CallIdStore {
    private CallIdStore() {
    }

    /**
     * The list in the JSON text; null for null, empty or unreadable text.
     */
    public static ArrayList<String> parseList(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return new Gson().fromJson(json, new TypeToken<ArrayList<String>>() {}.getType());
        } catch (RuntimeException e) {
            return null;
        }
    }
}
