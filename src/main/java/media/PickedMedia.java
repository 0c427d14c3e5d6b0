package media;

import android.net.Uri;

/**
 * Media committed by the keyboard into the message input: its content Uri and the player that
 * holds the read permission for it.
 */
public class PickedMedia {
    public final Object player;
    private final Uri uri;

    public PickedMedia(Uri uri, VideoPlayer player) {
        this.uri = uri;
        this.player = player;
    }

    public Uri getUri() {
        return uri;
    }
}
