/*
 * Feeds every touch on the media view into a lazily built GestureDetector, so only a confirmed
 * single tap toggles the viewer's controls while other gestures do nothing.
 */
package gestures;

import android.annotation.SuppressLint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.lanralin.snapmobileandroid.objects.ToggleControlsListener;

/** A single tap on the shown media shows or hides the viewer's toolbar. */
public final class MediaTouchListener implements View.OnTouchListener {
    public final Object activity;
    public final ToggleControlsListener listener;
    /**
     * Created on the first touch because it needs a Context, taken from the touched view, and then
     * reused for every later touch.
     */
    private GestureDetector detector;

    public MediaTouchListener(Object activity, ToggleControlsListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (detector == null) {
            detector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    // Claiming the down event keeps the later events of the gesture coming;
                    // without it no tap could ever be confirmed.
                    return true;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    listener.toggleControls();
                    return true;
                }
            });
        }
        return detector.onTouchEvent(event);
    }
}
