/*
 * Saves remote media once. run gets the path from targetFile and skips the download when a
 * non-empty file is already there. Otherwise it streams the URL into a sibling ".part" file and
 * only then renames that to the target name. On a failure it logs the error and deletes the
 * partial file.
 */
package tasks;

import android.app.Activity;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import logging.Logger2;

/**
 * Downloads an MMS picture or video (kind 3) into the app's Pictures/DigitalPhone/Media folder as
 * "<timestamp>.<subtype>", the file the full-screen viewer shares. A file already there is kept.
 */
public final class MediaDownloadTask implements Runnable {
    public final Activity activity;
    public final String url;
    public final String timestamp;
    public final String mimeType;
    public final int kind;

    public MediaDownloadTask(Activity activity, String url, String timestamp, String mimeType, int kind) {
        this.activity = activity;
        this.url = url;
        this.timestamp = timestamp;
        this.mimeType = mimeType;
        this.kind = kind;
    }

    /** The file the media is saved to. */
    public static File targetFile(Activity activity, String timestamp, String mimeType) {
        File dir = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/DigitalPhone/Media");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Taking getName() keeps only the last path segment, so a timestamp "a/b" with subtype
        // "jpeg" yields "b.jpeg" inside the media folder.
        return new File(dir, new File(timestamp + "." + mimeType).getName());
    }

    @Override
    public void run() {
        File target = targetFile(activity, timestamp, mimeType);
        // An empty file counts as missing and is fetched again.
        if (target.exists() && target.length() > 0) {
            return;
        }
        File partial = new File(target.getPath() + ".part");
        try (InputStream in = new URL(url).openConnection().getInputStream();
             OutputStream out = new FileOutputStream(partial)) {
            byte[] buffer = new byte[16 * 1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            Logger2.warn("MediaDownloadTask", "Download failed: " + e.getMessage());
            partial.delete();
            return;
        }
        // If the rename fails, the downloaded copy is deleted and the target stays as it was.
        if (!partial.renameTo(target)) {
            partial.delete();
        }
        Logger2.log("MediaDownloadTask", "Saved " + target.getName());
    }
}
