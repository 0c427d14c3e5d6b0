package listeners;

import android.view.View;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.MMSFullscreenView;

import org.linphone.LinphoneActivity;

import app.snackbar.SnackbarView;
import tasks.MediaDownloadTask;

/**
 * Buttons of the full-screen MMS viewer: 0 the toolbar's back arrow closes the viewer, 1 the
 * download button saves remote media into the app's media folder.
 */
public final class MmsClickListener implements View.OnClickListener {
    public final MMSFullscreenView activity;
    public final int kind;

    public MmsClickListener(MMSFullscreenView activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (kind == 0) {
            activity.onBackPressed();
            return;
        }
        if (activity.mediaUrl != null && activity.mediaUrl.contains("https://")) {
            LinphoneActivity.executor.submit(new MediaDownloadTask(activity, activity.mediaUrl, activity.timestamp, activity.mimeType, 3));
            SnackbarView.make(activity.getWindow().getDecorView(), activity.getString(R.string.mms_saved), -1).show();
        }
    }
}
