package com.lanralin.snapmobileandroid.fragments.tabs.details;

import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import com.lanralin.snapmobileandroid.R;

import org.linphone.LinphoneActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import imaging.BitmapLoader;
import logging.Logger2;

/**
 * Turns the picture at uri into Base64 and hands it to the conversation screen's send path, as
 * the chat bubble's ImageEncodeTask: SMS conversations are held to the MMS limit, others to the
 * chat media limit. Mode 0 sends a file within the limit as it is and re-encodes a larger one;
 * mode 1 always re-encodes as JPEG. What is still over the limit after compression is refused
 * with the size message (an empty text is handed on).
 */
public final class ImageUploadTask implements Runnable {
    public final ChatAndSMSDetailsFragment fragment;
    public final Uri uri;
    public final String path;
    public final int mode;

    public ImageUploadTask(ChatAndSMSDetailsFragment fragment, Uri uri, String path, int mode) {
        this.fragment = fragment;
        this.uri = uri;
        this.path = path;
        this.mode = mode;
    }

    private int limit() {
        return fragment.smsMode ? ChatAndSMSDetailsFragment.max_server_media_bandwidth
                : ChatAndSMSDetailsFragment.max_media_bandwidth;
    }

    @Override
    public void run() {
        if (fragment.getContext() == null) {
            return;
        }
        String encoded = "";
        try {
            byte[] bytes = null;
            if (mode == 0) {
                try (InputStream stream = fragment.getContext().getContentResolver().openInputStream(uri)) {
                    ByteArrayOutputStream read = new ByteArrayOutputStream();
                    byte[] buffer = new byte[16 * 1024];
                    int n;
                    while ((n = stream.read(buffer)) > 0) {
                        read.write(buffer, 0, n);
                    }
                    bytes = read.toByteArray();
                }
            }
            if (bytes == null || bytes.length > limit()) {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(fragment.getContext().getContentResolver(), uri);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                bytes = out.toByteArray();
                if (bytes.length > limit()) {
                    Logger2.log("Send and compress image", "compressing");
                    bitmap = BitmapLoader.getInstance(fragment.getContext()).compressImage(path != null ? path : uri.getPath());
                    out = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    bytes = out.toByteArray();
                }
            }
            if (bytes.length > limit()) {
                showSizeError();
            } else {
                encoded = Base64.encodeToString(bytes, Base64.DEFAULT);
            }
        } catch (Exception e) {
            Logger2.log("Image compression error", e.getMessage());
            encoded = mode == 0 ? null : "";
        }
        fragment.sendVideo(uri, encoded, "jpeg");
    }

    private void showSizeError() {
        if (fragment.getActivity() instanceof LinphoneActivity) {
            LinphoneActivity activity = (LinphoneActivity) fragment.getActivity();
            activity.runOnUiThread(() -> activity.showMessage(-1, activity.getString(R.string.file_size_limit_error)));
        }
    }
}
