/*
 * Answers the incoming call when the swipe button reports that it has become active; a report of
 * false does nothing.
 */
package incoming;

import com.lanralin.snapmobileandroid.utilities.uicomponents.CallSwipeButton;

import org.linphone.call.CallIncomingActivity;

/**
 * Listener of the swipe-to-answer button: a completed swipe (kind 1) answers the call.
 */
public final class SwipeStateListener implements CallSwipeButton.OnStateChangeListener {
    public final int kind;
    public final CallIncomingActivity activity;

    public SwipeStateListener(int kind, CallIncomingActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onStateChange(boolean active) {
        // Only a completed swipe answers; an inactive state leaves the call ringing.
        if (active) {
            activity.answer();
        }
    }
}
