/*
 * Runnable steps of the full-screen viewer, chosen by kind: kind 0 hides the system bars on the
 * content view, kind 1 shows the action bar and controls and records that they are visible, and
 * any other kind hands off to the activity's hideControls.
 */
package listeners;

import android.view.View;

import androidx.appcompat.app.ActionBar;

import com.lanralin.snapmobileandroid.fragments.FullscreenActivity;

/**
 * Steps of the full-screen toggling: 0 hides the system bars over the content, 1 shows the
 * controls and the action bar again, 2 is the first hide after the screen was created.
 */
public final class FullscreenRunnable implements Runnable {
    public final FullscreenActivity activity;
    public final int kind;

    public FullscreenRunnable(FullscreenActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                View content = activity.findViewById(com.lanralin.snapmobileandroid.R.id.fullscreen_content);
                // The content view may not be found, so the flags are set only when it exists.
                if (content != null) {
                    // Sticky immersive mode lets a swipe reveal the bars briefly before they hide
                    // again; the activity's extra uiFlags are added on top.
                    content.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | FullscreenActivity.uiFlags);
                }
                return;
            }
            case 1: {
                ActionBar actionBar = activity.getSupportActionBar();
                if (actionBar != null) {
                    actionBar.show();
                }
                activity.controlsView.setVisibility(View.VISIBLE);
                // Keeps the flag in step with the controls' visibility.
                activity.controlsVisible = true;
                return;
            }
            default:
                activity.hideControls();
        }
    }
}
