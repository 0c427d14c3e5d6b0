package com.lanralin.snapmobileandroid.objects;

import android.net.Uri;

import java.util.Objects;

/**
 * One picture or video from the device gallery, as listed in the conversation's media panel.
 */
public class MediaItem {
    public final Uri uri;
    public final long id;
    /** File path of the item (MediaStore DATA column), may be null. */
    public final String path;
    /** Gallery bucket (album) id. */
    public final String sessionId;
    /** Date added, in seconds. */
    public final long timestamp;
    public final String mimeType;

    public MediaItem(Uri uri, long id, String path, String sessionId, long timestamp, String mimeType) {
        this.uri = uri;
        this.id = id;
        this.path = path;
        this.sessionId = sessionId;
        this.timestamp = timestamp;
        this.mimeType = mimeType;
    }

    public boolean isVideo() {
        return mimeType != null && mimeType.startsWith("video");
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MediaItem && Objects.equals(uri, ((MediaItem) o).uri);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(uri);
    }
}
