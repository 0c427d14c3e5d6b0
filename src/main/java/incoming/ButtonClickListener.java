package incoming;

import android.view.View;

import org.linphone.call.CallIncomingActivity;

/**
 * The larger tap areas of the incoming-call screen: kind 0 (answer area) answers; kind 1 (decline
 * area) and kind 2 (the decline icon beside the swipe control) decline.
 */
public final class ButtonClickListener implements View.OnClickListener {
    public final CallIncomingActivity activity;
    public final int kind;

    public ButtonClickListener(CallIncomingActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (kind == 0) {
            activity.answer();
        } else {
            activity.decline2();
        }
    }
}
