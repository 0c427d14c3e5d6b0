package incoming;

import android.view.View;

import org.linphone.call.CallIncomingActivity;

/**
 * Answer and decline buttons of the incoming-call screen: kind 0 answers (the answer image), kind 1
 * declines (the button that updateHangupButton gives the hang-up image).
 */
public final class AnswerClickListener implements View.OnClickListener {
    public final CallIncomingActivity activity;
    public final int kind;

    public AnswerClickListener(CallIncomingActivity activity, int kind) {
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
