package com.lanralin.snapmobileandroid.fragments.tabs.details;

import android.graphics.Bitmap;
import android.util.Base64;

import com.lanralin.snapmobileandroid.objects.MessageQueue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import imaging.BitmapLoader;
import logging.Logger2;

/**
 * Work of the conversation screen, as the chat bubble's MediaSendTask. 0 runs once the screen is
 * shown again (posted in onResume): the session's messages count as seen and the list goes to the
 * newest message. 1 sends the camera photo, re-encoded when it is over the size limit. 2 scrolls
 * to the newest message.
 */
public final class ChatRefreshTask implements Runnable {
    public final ChatAndSMSDetailsFragment fragment;
    public final int kind;

    public ChatRefreshTask(ChatAndSMSDetailsFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                ChatAndSMSDetailsFragment.scheduleChatRefresh();
                scrollToNewest();
                break;
            case 1:
                sendCameraPhoto();
                break;
            default:
                scrollToNewest();
                break;
        }
    }

    private void scrollToNewest() {
        if (ChatAndSMSDetailsFragment.messageRecycler != null) {
            ChatAndSMSDetailsFragment.messageRecycler.post(() -> {
                if (MessageQueue.messages.size() > 0) {
                    ChatAndSMSDetailsFragment.messageRecycler.scrollToPosition(MessageQueue.messages.size() - 1);
                }
            });
        }
    }

    /** The original bytes go when they fit the limit; otherwise the photo is scaled down. */
    private void sendCameraPhoto() {
        if (fragment.getContext() == null || fragment.cameraUri == null) {
            return;
        }
        int limit = fragment.smsMode ? ChatAndSMSDetailsFragment.max_server_media_bandwidth
                : ChatAndSMSDetailsFragment.max_media_bandwidth;
        try (InputStream stream = fragment.getContext().getContentResolver().openInputStream(fragment.cameraUri)) {
            ByteArrayOutputStream read = new ByteArrayOutputStream();
            byte[] buffer = new byte[16 * 1024];
            int n;
            while ((n = stream.read(buffer)) > 0) {
                read.write(buffer, 0, n);
            }
            byte[] bytes = read.toByteArray();
            if (bytes.length <= limit) {
                fragment.sendVideo(fragment.cameraUri, Base64.encodeToString(bytes, Base64.DEFAULT), "jpeg");
                return;
            }
            Bitmap resized = ChatAndSMSDetailsFragment.loadScaledBitmap(fragment.cameraImagePath);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            resized.compress(Bitmap.CompressFormat.JPEG, 100, out);
            byte[] encoded = out.toByteArray();
            if (encoded.length > limit) {
                Bitmap scaled = BitmapLoader.getInstance(fragment.getContext()).loadBitmap(fragment.cameraImagePath);
                out = new ByteArrayOutputStream();
                scaled.compress(Bitmap.CompressFormat.JPEG, 100, out);
                encoded = out.toByteArray();
            }
            fragment.sendVideo(fragment.cameraUri, Base64.encodeToString(encoded, Base64.DEFAULT), "jpeg");
        } catch (Exception e) {
            Logger2.warn("ChatAndSMSDetailsFrag", "Camera photo not sent: " + e.getMessage());
        }
    }
}
