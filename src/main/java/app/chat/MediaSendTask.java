/*
 * Runs chat bubble screen jobs chosen by id. Id 1 refreshes contacts and then posts DelayedTask 22
 * to the UI thread. Id 2 reads the photo at activity.photoUri and chooses between the original
 * bytes and a JPEG re-encode to fit the SMS or chat size limit. It then passes the Base64 text to
 * sendMediaToServer with type jpeg. Any other id scrolls the message list to its last item.
 */
package app.chat;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;

import com.lanralin.snapmobileandroid.ChatAndSmsDetailsBubbleActivity;
import com.lanralin.snapmobileandroid.objects.MessageQueue;
import com.lanralin.snapmobileandroid.utilities.ContactLookup;

import app.dialogs.DelayedTask;
import imaging.BitmapLoader;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public final class MediaSendTask implements Runnable {
    public final int id;
    public final ChatAndSmsDetailsBubbleActivity activity;

    public MediaSendTask(ChatAndSmsDetailsBubbleActivity activity, int id) {
        this.id = id;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.id) {
            case 1:
                ContactLookup.refresh(this.activity);
                this.activity.runOnUiThread(new DelayedTask(22, this));
                break;
            case 2:
                int messageCount = ChatAndSmsDetailsBubbleActivity.messageCount;
                try {
                    // The stream is closed in finally, so it is released even when reading fails.
                    // Any exception in this branch is printed and nothing is sent.
                    InputStream inputStream = this.activity.getContentResolver().openInputStream(this.activity.photoUri);
                    byte[] bytes;
                    try {
                        bytes = TaskRunnable.readAll(inputStream);
                    } finally {
                        inputStream.close();
                    }
                    // Send the original bytes when they fit the limit, otherwise re-encode as JPEG
                    if (!this.activity.isSms || bytes.length > ChatAndSmsDetailsBubbleActivity.smsVideoLimit) {
                        boolean isSms = this.activity.isSms;
                        int videoLimit = ChatAndSmsDetailsBubbleActivity.videoLimit;
                        if (isSms || bytes.length > videoLimit) {
                            // First attempt: the resized bitmap compressed as JPEG at quality 100.
                            // It is sent only if it fits the limit for its kind, smsVideoLimit for
                            // SMS and videoLimit otherwise.
                            Bitmap resizedBitmap = ChatAndSmsDetailsBubbleActivity.loadResizedBitmap(this.activity.photoPath);
                            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                            resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                            byte[] byteArray = byteArrayOutputStream.toByteArray();
                            if (this.activity.isSms && byteArray.length <= ChatAndSmsDetailsBubbleActivity.smsVideoLimit || !this.activity.isSms && byteArray.length <= videoLimit) {
                                this.activity.sendMediaToServer(this.activity.photoUri, Base64.encodeToString(byteArray, 0), "jpeg");
                                return;
                            }
                            // Second attempt: a bitmap from BitmapLoader, sent without any size
                            // check.
                            Bitmap scaledBitmap = BitmapLoader.getInstance(this.activity).loadBitmap(this.activity.photoPath);
                            ByteArrayOutputStream byteArrayOutputStream2 = new ByteArrayOutputStream();
                            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream2);
                            this.activity.sendMediaToServer(this.activity.photoUri, Base64.encodeToString(byteArrayOutputStream2.toByteArray(), 0), "jpeg");
                            return;
                        }
                    }
                    // Flag 0 is Base64.DEFAULT, which wraps the output with line breaks.
                    String encodeToString = Base64.encodeToString(bytes, 0);
                    Uri uri = this.activity.photoUri;
                    this.activity.sendMediaToServer(uri, encodeToString, "jpeg");
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            default:
                try {
                    // Id 0 and every id other than 1 and 2 end up here. The list is scrolled to
                    // the last index of MessageQueue.messages, and any exception from the scroll
                    // is printed and ignored.
                    if (ChatAndSmsDetailsBubbleActivity.messageList != null) {
                        ChatAndSmsDetailsBubbleActivity.messageList.scrollToPosition((MessageQueue.messages.size() - 1));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }
}
