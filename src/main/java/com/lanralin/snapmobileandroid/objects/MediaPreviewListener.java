package com.lanralin.snapmobileandroid.objects;

import android.net.Uri;

/** Told when the user taps the preview of a media message that is being sent. */
public interface MediaPreviewListener {
    void showMediaPreview(Uri uri);
}
