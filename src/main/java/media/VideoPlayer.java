package media;

import androidx.core.view.inputmethod.InputContentInfoCompat;

/** Holds the temporary read permission the keyboard grants for committed media. */
public class VideoPlayer {
    private final InputContentInfoCompat info;

    public VideoPlayer(InputContentInfoCompat info) {
        this.info = info;
    }

    public void requestPermission() {
        if (info != null) {
            info.requestPermission();
        }
    }

    public void release() {
        if (info != null) {
            info.releasePermission();
        }
    }
}
