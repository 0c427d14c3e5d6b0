package incoming;

import org.linphone.LinphoneService;
import org.linphone.call.CallIncomingActivity;

import logging.Logger2;

/**
 * Waits in the background for the incoming-call screen: built with the screen only, it waits for
 * the ringing SIP call (the push may come before the INVITE) and then shows its details; built
 * with (screen, null), it waits for LinphoneService to be ready and then calls onServiceReady.
 */
public final class CallWaitThread extends Thread {
    /** Longest wait, in ms. */
    public static final long MAX_WAIT_MS = 30000L;
    public final CallIncomingActivity activity;
    public final boolean waitForService;

    public CallWaitThread(CallIncomingActivity activity) {
        this.activity = activity;
        this.waitForService = false;
    }

    public CallWaitThread(CallIncomingActivity activity, Object unused) {
        this.activity = activity;
        this.waitForService = true;
    }

    @Override
    public void run() {
        long waited = 0;
        try {
            if (waitForService) {
                while (!LinphoneService.isReady() && waited < MAX_WAIT_MS) {
                    sleep(30L);
                    waited += 30L;
                }
                if (LinphoneService.isReady()) {
                    activity.runOnUiThread(activity::onServiceReady);
                }
                return;
            }
            while (activity.currentCall == null && !activity.findIncomingCall() && waited < MAX_WAIT_MS) {
                sleep(100L);
                waited += 100L;
            }
            activity.runOnUiThread(activity::checkIncomingCalls);
        } catch (InterruptedException e) {
            Logger2.debug("CallIncomingActivity", "Wait thread interrupted");
        }
    }
}
