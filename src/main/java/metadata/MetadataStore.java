package metadata;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

import app.crashlytics.persistence.FileStore;

/** Writes a session's metadata (user id, custom keys) as JSON files in the session directory. */
public final class MetadataStore {
    public final FileStore directories;

    public MetadataStore(FileStore directories) {
        this.directories = directories;
    }

    /** Writes {"userId": id} to the session's "user-data" file. */
    public void writeUserId(String sessionId, String userId) {
        JSONObject json = new JSONObject();
        try {
            json.put("userId", userId == null ? JSONObject.NULL : userId);
        } catch (JSONException e) {
            return;
        }
        write(sessionId, "user-data", json.toString());
    }

    /** Writes the keys text to the session's "keys" (or "internal-keys") file. */
    public void writeKeys(String sessionId, boolean internal, String keys) {
        write(sessionId, internal ? "internal-keys" : "keys", keys == null ? "" : keys);
    }

    private void write(String sessionId, String name, String text) {
        if (directories == null || directories.openSessionsDir == null || sessionId == null) {
            return;
        }
        File file = directories.getSessionFile(sessionId, name);
        try (OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(file, false), StandardCharsets.UTF_8)) {
            writer.write(text);
        } catch (IOException e) {
            Log.w("FirebaseCrashlytics", "Could not write session metadata " + file, e);
        }
    }
}
