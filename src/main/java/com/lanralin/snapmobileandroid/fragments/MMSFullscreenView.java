package com.lanralin.snapmobileandroid.fragments;

import listeners.MmsClickListener;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.objects.ToggleControlsListener;
import com.lanralin.snapmobileandroid.utilities.AvatarLoader;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.snackbar.SnackbarView;

import tasks.MediaDownloadTask;

import app.contacts.ContactUtils;

import animation.ToolbarFadeListener;

import gestures.MediaTouchListener;

import logging.Logger2;

import java.io.File;
import java.util.List;
import java.util.Locale;

import org.linphone.LinphoneActivity;

public class MMSFullscreenView extends AppCompatActivity implements ToggleControlsListener
{
    public ImageView imageView;
    public VideoView videoView;
    public boolean mediaSent;
    public Uri mediaUri;
    public String mediaUrl;
    public String timestamp;
    public Toolbar toolbar;
    public boolean controlsVisible = true;
    public boolean isPhoto;
    public String mimeType;
    /**
     * Milliseconds into the video, saved in onPause and onConfigurationChanged and passed to
     * seekTo whenever playback restarts.
     */
    public int playbackPosition = 0;
    public static final int defaultFlags;

    static {
        defaultFlags = 0;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (videoView != null) {
            // Captured before showMedia restarts playback, so the video continues instead of
            // starting from zero.
            playbackPosition = videoView.getCurrentPosition();
        }
        showMedia();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle("");
            ab.hide();
        }
        Bundle bundle = getIntent().getExtras();
        mediaUrl = bundle.getString("url");
        timestamp = bundle.getString("timestamp");
        isPhoto = bundle.getBoolean("isPhoto");
        mimeType = bundle.getString("mime");
        mediaSent = bundle.getBoolean("mediaSent");

        if (bundle.getString("uri") != null)
            mediaUri = Uri.parse(bundle.getString("uri"));

        // A missing or empty url means nothing can be shown: a snackbar reports the media as
        // expired and the activity backs out before any layout is set.
        if (mediaUrl == null || mediaUrl.equals("")) {
            SnackbarView.make(getWindow().getDecorView(), getString(R.string.mms_expired), -1).show();
            onBackPressed();
            return;
        }
        Logger2.L("Fullscreen url", mediaUrl);
        Logger2.L("Fullscreen uri", mediaUri != null ? mediaUri.toString() : "null");
        setContentView(R.layout.activity_fullsccreen_tabbed_force_portrait);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);

        toolbar = findViewById(R.id.action_bar_top);
        toolbar.setNavigationIcon(R.drawable.dismiss);
        toolbar.setNavigationOnClickListener(new MmsClickListener(this, 0));
        toolbar.inflateMenu(R.menu.menu_mms_message_full_screen);
        toolbar.setOnMenuItemClickListener(new com.google.firebase.messaging.z_2(9, this));

        View downloadButton = findViewById(R.id.static_download_btn);
        downloadButton.setOnClickListener(new MmsClickListener(this, 1));

        imageView = findViewById(R.id.static_image_view);
        MediaTouchListener imageTouchListener = new MediaTouchListener(this, this);
        imageView.setOnTouchListener(imageTouchListener);

        videoView = findViewById(R.id.videoView);

        showMedia();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_mms_message_full_screen, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.mms_full_screen_share) {
            shareMedia();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        if (videoView != null) {
            playbackPosition = videoView.getCurrentPosition();
        }
        super.onPause();
    }

    /**
     * Remote media needs a timestamp and shows nothing without one; otherwise isPhoto chooses
     * between the image and a streamed video. Every path that gets past that return ends with
     * controlsVisible true and the toolbar faded in on top.
     */
    public void showMedia() {
        if (mediaUrl != null && mediaUrl.contains("https://")) {
            if(timestamp == null)
                return;

            if (isPhoto)
                loadImage();
            else
                playVideo(true);
        } else {
            // Local media type is guessed from case-insensitive substrings. "a/b.png" or "a/b.PNG"
            // loads as an image, while "a/b.mp4" plays as video.
            if (mediaUrl.toLowerCase(Locale.ROOT).contains("jpg") || mediaUrl.toLowerCase(Locale.ROOT).contains("jpeg") || mediaUrl.toLowerCase(Locale.ROOT).contains("png") || mediaUrl.toLowerCase(Locale.ROOT).contains("gif") || mediaUrl.toLowerCase(Locale.ROOT).contains("image"))
                loadImage();
            else
                playVideo(false);
        }
        controlsVisible = true;
        toolbar.bringToFront();
        animateToolbar(true);
    }

    /**
     * Joins the family chosen by isPhoto with the mime extra. For example, isPhoto true with mime
     * "png" gives image/png, and a video with "mp4" gives video/mp4.
     */
    public String getMimeType() {
        if (isPhoto)
            return "image/" + mimeType;
        else
            return "video/" + mimeType;
    }

    /**
     * For remote media, this submits MediaDownloadTask to LinphoneActivity.executor, then looks
     * for <timestamp>.<mime> under the app's Pictures/DigitalPhone/Media folder, for example
     * "42.jpg". It shares only if that file already exists. The task runs on the executor and this
     * check does not wait for it.
     */
    public void shareMedia() {
        if (mediaUrl != null && mediaUrl.contains("https://")) {
            Logger2.L("ShareMMS", "Online image");
            // Online image
            MediaDownloadTask mmsTask = new MediaDownloadTask(this, mediaUrl, timestamp, mimeType, 3);
            LinphoneActivity.executor.submit(mmsTask);

            // Check if file now exists
            File parent = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            File dest = new File(parent.getAbsolutePath() + "/DigitalPhone/Media");

            if (!dest.exists()) {
                // Created so the expected folder exists before the existence check.
                dest.mkdirs();
            }

            String fileName = timestamp + "." + mimeType;
            File mmsImage = new File(dest, fileName);
            if (mmsImage.exists()) {
                String pkgName = getPackageName();
                // A FileProvider content URI lets other apps read the file. Every activity that
                // resolves the chooser intent receives read and write grants for it.
                mediaUri = FileProvider.getUriForFile(this, pkgName + ".provider", mmsImage);
                grantUriPermission(pkgName + ".provider", mediaUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // Send the image
                Intent share = new Intent(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_STREAM, mediaUri);
                String mime = getMimeType();
                share.setType(mime);
                Intent shareIntent = Intent.createChooser(share, getResources().getString(R.string.send_to));
                List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    grantUriPermission(resolveInfo.activityInfo.packageName, mediaUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                startActivity(shareIntent);
            }
        } else {
            // Local image
            Logger2.L("ShareMMS", "Not online image");
            try {
                Logger2.L("ShareMMS", "Granting uri permission");
                // The path in mediaUrl becomes the content URI. On failure the error is printed
                // and mediaUri keeps its earlier value, which is the uri extra or null.
                mediaUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(mediaUrl));
                grantUriPermission(getPackageName() + ".provider", mediaUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } catch (Exception e) {
                e.printStackTrace();
            }

            Intent share = new Intent(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_STREAM, mediaUri);
            String mime = getMimeType();
            share.setType(mime);
            Intent shareIntent = null;
            shareIntent = Intent.createChooser(share, getResources().getString(R.string.send_to));
            try {
                List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    grantUriPermission(resolveInfo.activityInfo.packageName, mediaUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            startActivity(shareIntent);
        }
    }

    /**
     * Hands AvatarLoader the target view, an ImageLoadListener and one source to
     * ContactUtils.loadAvatar. The uri extra is used when present; otherwise the url is used.
     */
    public void loadImage() {
        AvatarLoader avatarLoader = new AvatarLoader(this);
        avatarLoader.listener = new ImageLoadListener(0, this);
        avatarLoader.imageView = imageView;
        if(this.mediaUri != null)
            avatarLoader.uri = this.mediaUri;
        else
            avatarLoader.url = mediaUrl;
        ContactUtils.loadAvatar(avatarLoader);
    }

    /**
     * Replaces the image view with the video view. Online video streams from mediaUrl. Local video
     * uses the uri extra when mediaSent is true, and otherwise a FileProvider URI for the path.
     * Both start at playbackPosition. A sent local video with no uri extra is left unplayed.
     */
    public void playVideo(boolean isOnline) {
        imageView.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);

        if (isOnline) {
            // Online video
            String mediaUrl = this.mediaUrl;

            // Setting the MediaController and the video path
            MediaController mediaController = new MediaController(this);
            mediaController.setAnchorView(videoView);
            videoView.setMediaController(mediaController);
            videoView.setVideoPath(mediaUrl);

            // Set the video to resume from the previous position
            videoView.seekTo(playbackPosition);

            // Starting the video
            videoView.start();
        } else {
            // Local video
            Uri videoUri;

            if (mediaSent)
                videoUri = mediaUri;
            else
                videoUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(mediaUrl));

            if (videoUri != null) {
                // Setting the MediaController and the video path
                MediaController mediaController = new MediaController(this);
                mediaController.setAnchorView(videoView);
                videoView.setMediaController(mediaController);
                videoView.setVideoURI(videoUri);

                // Set the video to resume from the previous position
                videoView.seekTo(playbackPosition);
                videoView.start();
            }
        }
    }

    /**
     * Fades the toolbar's alpha to 1 or 0 over 300 ms and passes the direction to
     * ToolbarFadeListener.
     */
    public void animateToolbar(boolean showToolbar) {
        toolbar.animate()
                .alpha(showToolbar ? 1.0f : 0.0f)
                .setDuration(300)
                .setListener(new ToolbarFadeListener(this, showToolbar, 1));
    }

    /**
     * Flips controlsVisible and fades the toolbar to match. bringToFront runs only on show,
     * placing the toolbar above the media views before it fades in.
     */
    public void toggleControls() {
        controlsVisible = !controlsVisible;
        if (controlsVisible) {
            toolbar.bringToFront();
            animateToolbar(true);
        } else {
            animateToolbar(false);
        }
    }
}
