package incoming;

import org.linphone.call.CallIncomingActivity;
import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;

import logging.Logger2;

/**
 * Core listener of the incoming-call screen: when the ringing call ends (the caller hung up, or it
 * was answered or declined elsewhere) the screen stops ringing and closes; other call changes
 * refresh which call rings and whether it is a queue call.
 */
public final class CallStateListener extends CoreListenerStub {
    public final CallIncomingActivity activity;

    public CallStateListener(CallIncomingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCallStateChanged(Core core, Call call, Call.State state, String message) {
        Logger2.debug("CallIncomingActivity", "Call state " + state + " for " + call.getRemoteAddress().asStringUriOnly());
        boolean ours = activity.currentCall == null || call == activity.currentCall;
        if (ours && (state == Call.State.End || state == Call.State.Released || state == Call.State.Error)) {
            activity.stopRinging2();
            activity.finish();
            return;
        }
        if (ours && (state == Call.State.Connected || state == Call.State.StreamsRunning)) {
            // Answered elsewhere (another device or the call screen).
            activity.stopRinging2();
            activity.finish();
            return;
        }
        if (activity.currentCall == null) {
            activity.findIncomingCall();
        }
        activity.checkIncomingCalls();
    }
}
