/*
 * Toggles the full-screen activity's controls on each finger-down on the content.
 */
package touch;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import com.lanralin.snapmobileandroid.fragments.FullscreenActivity;

/** A touch on the full-screen content (kind 2) toggles its controls. */
public final class FullscreenTouchListener implements View.OnTouchListener {
    public final int kind;
    public final FullscreenActivity activity;

    public FullscreenTouchListener(int kind, FullscreenActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Other actions return false and are left to the view; only ACTION_DOWN is consumed.
        if (event.getAction() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        if (activity.controlsVisible) {
            activity.hideControls();
        } else {
            // Removing queued hideRunnable posts first keeps a pending hide from running after the
            // show is posted.
            activity.handler.removeCallbacks(activity.hideRunnable);
            activity.handler.post(activity.showRunnable);
        }
        return true;
    }
}
