package incoming;

import com.lanralin.snapmobileandroid.utilities.ContactLookup;

import org.linphone.call.CallIncomingActivity;

import logging.Logger2;

/**
 * Jobs of the incoming-call screen: kind 0 runs 5 s after the service is ready and closes the
 * screen when no ringing call has arrived for it (the caller gave up before the INVITE); kind 1
 * loads the device contacts so the caller's name can be found.
 */
public final class IncomingCallTask implements Runnable {
    public final CallIncomingActivity activity;
    public final int kind;

    public IncomingCallTask(CallIncomingActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 1) {
            ContactLookup.refresh(activity);
            return;
        }
        if (activity.currentCall == null && !activity.findIncomingCall()) {
            Logger2.debug("CallIncomingActivity", "No ringing call arrived, closing the incoming call screen");
            activity.cleanUpResources2(false);
        } else {
            activity.checkIncomingCalls();
        }
    }
}
