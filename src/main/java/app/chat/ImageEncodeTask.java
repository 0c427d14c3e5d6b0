/*
 * Encodes a picked image as Base64 JPEG data and hands it to the bubble activity's
 * sendMediaToServer, keeping it under the size limit for the chat type: smsVideoLimit for SMS,
 * videoLimit otherwise. Mode 0 sends small files byte for byte and only decodes, re-encodes and
 * compresses large ones. Any other mode always decodes and re-encodes first. Both modes call
 * sendMediaToServer once at the end even on failure, passing "" when the image is still too large.
 * The limits are read from static fields of the activity each time the task runs.
 */
package app.chat;

import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import com.lanralin.snapmobileandroid.ChatAndSmsDetailsBubbleActivity;
import com.lanralin.snapmobileandroid.R;

import imaging.BitmapLoader;
import logging.Logger2;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public final class ImageEncodeTask implements Runnable {
    public final int mode;
    public final ChatAndSmsDetailsBubbleActivity activity;
    public final Uri uri;
    public final String path;

    public ImageEncodeTask(ChatAndSmsDetailsBubbleActivity activity, Uri uri, String path, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.uri = uri;
        this.path = path;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
        int messageCount = ChatAndSmsDetailsBubbleActivity.messageCount;
        int videoLimit = ChatAndSmsDetailsBubbleActivity.videoLimit;
        int smsVideoLimit = ChatAndSmsDetailsBubbleActivity.smsVideoLimit;
        Bitmap ourBitmap;
        byte[] byte_arr;
        String encodedString = "";

                    try (InputStream iStream = activity.getContentResolver().openInputStream(uri)) {

                        // The size test uses available(), which is only an estimate of the bytes
                        // readable without blocking. At or under the limit, the stream is read and
                        // encoded unchanged.
                        if ((!activity.isSms && iStream.available() > videoLimit) || (activity.isSms && iStream.available() > smsVideoLimit)) {
                            ourBitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), uri);

                            // Stays -1 if the first JPEG encode throws. That makes the compress
                            // test below false, so the decoded bitmap goes straight to the final
                            // encode.
                            long bitmapSize = -1;

                            try {
                                ByteArrayOutputStream stream = new ByteArrayOutputStream();

                                ourBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                                byte_arr = stream.toByteArray();

                                bitmapSize = byte_arr.length;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Example: with a limit of 1,000,000 bytes, a bitmap that encodes to
                            // 1,400,000 bytes is compressed by BitmapLoader. If the result encodes
                            // to 800,000 bytes it is sent; if it is still above 1,000,000, the
                            // user sees the size error instead.
                            if (((activity.isSms && bitmapSize > smsVideoLimit) || (!activity.isSms && bitmapSize > videoLimit))) { // Compress image
                                Logger2.log("Send and compress image", "compressing");

                                // Without a file path, the path part of the uri is used instead.
                                if (path == null) {
                                    ourBitmap = BitmapLoader.getInstance(activity).compressImage(uri.getPath());
                                } else {
                                    ourBitmap = BitmapLoader.getInstance(activity).compressImage(path);
                                }
                            }

                            // The bitmap is encoded again at quality 100 even when no compression
                            // ran, so the final check measures exactly the bytes that would be
                            // sent.
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            ourBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

                            byte_arr = stream.toByteArray();

                            if ((activity.isSms && byte_arr.length > smsVideoLimit) || (!activity.isSms && byte_arr.length > videoLimit)) {
                                activity.showSnackbar(activity.getString(R.string.file_size_limit_error));
                            } else {
                                encodedString = Base64.encodeToString(byte_arr, Base64.DEFAULT);
                            }
                        } else { // Upload as is
                            byte[] byte_arr1 = TaskRunnable.readAll(iStream);

                            encodedString = Base64.encodeToString(byte_arr1, Base64.DEFAULT);
                        }
                    } catch (Exception e) {
                        // Any failure while opening, decoding or compressing leaves encodedString
                        // null, and that null is still passed on to sendMediaToServer.
                        Logger2.log("Image compression error", e.getMessage());
                        encodedString = null;
                        e.printStackTrace();
                    }

                    activity.sendMediaToServer(uri, encodedString, "jpeg");
                    break;

            default:
        int messageCount1 = ChatAndSmsDetailsBubbleActivity.messageCount;
        Bitmap ourBitmap1;
        byte[] byte_arr1;
                    // This is the encodedString declared under case 0, since the whole switch body
                    // is one scope, so it is reset here before use.
                    encodedString = "";

                    try {
                        ourBitmap1 = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), uri);

                        ByteArrayOutputStream stream12 = new ByteArrayOutputStream();
                        ourBitmap1.compress(Bitmap.CompressFormat.JPEG, 100, stream12);
                        byte_arr1 = stream12.toByteArray();

                        int videoLimit1 = ChatAndSmsDetailsBubbleActivity.videoLimit;
                        int smsVideoLimit1 = ChatAndSmsDetailsBubbleActivity.smsVideoLimit;

                        // Unlike mode 0, this tests the size of the re-encoded JPEG, so every
                        // image is decoded and recompressed before sending.
                        if ((activity.isSms && byte_arr1.length > smsVideoLimit1) || (!activity.isSms && byte_arr1.length > videoLimit1)) {
                            if (path == null) {
                                ourBitmap1 = BitmapLoader.getInstance(activity).compressImage(uri.getPath());
                            } else {
                                ourBitmap1 = BitmapLoader.getInstance(activity).compressImage(path);
                            }

                            ByteArrayOutputStream stream1 = new ByteArrayOutputStream();
                            ourBitmap1.compress(Bitmap.CompressFormat.JPEG, 100, stream1);

                            byte_arr1 = stream1.toByteArray();

                            if ((activity.isSms && byte_arr1.length > smsVideoLimit1) || (!activity.isSms && byte_arr1.length > videoLimit1)) {
                                activity.showSnackbar(activity.getString(R.string.file_size_limit_error));
                            } else {
                                encodedString = Base64.encodeToString(byte_arr1, Base64.DEFAULT);
                            }
                        } else {
                            encodedString = Base64.encodeToString(byte_arr1, Base64.DEFAULT);
                        }
                    } catch (Exception e) {
                        // On an exception encodedString keeps "" rather than null, unlike mode 0.
                        e.printStackTrace();
                    }

                    activity.sendMediaToServer(uri, encodedString, "jpeg");
                    break;
        }
    }
}
