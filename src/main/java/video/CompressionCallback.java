package video;

import android.net.Uri;
import android.util.Base64;

import com.lanralin.snapmobileandroid.ChatAndSmsDetailsBubbleActivity;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.tabs.details.ChatAndSMSDetailsFragment;
import com.lanralin.snapmobileandroid.objects.MediaGallery;

import org.linphone.LinphoneActivity;

import java.io.File;
import java.nio.file.Files;

import ffmpeg.FFmpegRunner;
import logging.Logger2;

/**
 * End of a video compression: the compressed file is sent as the video of uri. Kind 2 is the chat
 * bubble (file compressedVideo), kind 3 the conversation screen (file videoFile). A failed
 * compression, or a result still over the size limit, is refused with the size message.
 */
public final class CompressionCallback implements FFmpegRunner.Callback {
    public final Object owner;
    public final Uri uri;
    public final int kind;

    public CompressionCallback(Object owner, Uri uri, int kind) {
        this.owner = owner;
        this.uri = uri;
        this.kind = kind;
    }

    @Override
    public void apply(int returnCode) {
        if (kind == 2) {
            ChatAndSmsDetailsBubbleActivity activity = (ChatAndSmsDetailsBubbleActivity) owner;
            int limit = activity.isSms ? ChatAndSmsDetailsBubbleActivity.smsVideoLimit : ChatAndSmsDetailsBubbleActivity.videoLimit;
            String data = read(returnCode, activity.compressedVideo, limit);
            if (data == null) {
                MediaGallery.getInstance().release(uri);
                activity.runOnUiThread(() -> activity.showSnackbar(activity.getString(R.string.file_size_limit_error)));
            } else {
                activity.sendMediaToServer(uri, data, "mp4");
            }
        } else {
            ChatAndSMSDetailsFragment fragment = (ChatAndSMSDetailsFragment) owner;
            int limit = fragment.smsMode ? ChatAndSMSDetailsFragment.max_server_media_bandwidth : ChatAndSMSDetailsFragment.max_media_bandwidth;
            String data = read(returnCode, fragment.videoFile, limit);
            if (data == null) {
                MediaGallery.getInstance().release(uri);
                if (fragment.getActivity() instanceof LinphoneActivity) {
                    LinphoneActivity activity = (LinphoneActivity) fragment.getActivity();
                    activity.runOnUiThread(() -> activity.showMessage(-1, activity.getString(R.string.file_size_limit_error)));
                }
            } else {
                fragment.sendVideo(uri, data, "mp4");
            }
        }
    }

    /** The compressed file as Base64, or null when there is none or it is over limit. */
    private static String read(int returnCode, File file, int limit) {
        Logger2.log("Video compression", "return code " + returnCode);
        if (returnCode != 0 || file == null || !file.isFile() || file.length() == 0 || file.length() > limit) {
            return null;
        }
        try {
            return Base64.encodeToString(Files.readAllBytes(file.toPath()), Base64.DEFAULT);
        } catch (Exception e) {
            return null;
        }
    }
}
