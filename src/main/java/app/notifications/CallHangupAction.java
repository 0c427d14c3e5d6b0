/*
 * Ends or rejects the first call of the Linphone core when invoked through d(). An active call,
 * connected or streaming, is terminated. A ringing call, incoming or in early media, is declined,
 * marked inactive in LinphoneManager and followed by u0() on the current LinphoneActivity.
 */
package app.notifications;

import android.support.v4.media.session.q_2;

import app.listeners.LinphoneManager;

import org.linphone.LinphoneActivity;
import org.linphone.core.Call;
import org.linphone.core.Core;

public final class CallHangupAction extends q_2 {
    public CallHangupAction(int i) {
        super(i);
    }

    @Override // android.support.v4.media.session.q_2
    public final void d() {
        Core core = LinphoneManager.getCore();
        // With no core or no calls nothing happens, and a first call in any other state, such as
        // an outgoing one, is left untouched.
        if (core != null && core.getCallsNb() > 0) {
            if (core.getCalls()[0].getState() == Call.State.Connected || core.getCalls()[0].getState() == Call.State.StreamsRunning) {
                if (core.getCalls()[0] != null) {
                    core.getCalls()[0].terminate();
                } else if (core.isInConference()) {
                    core.terminateConference();
                } else {
                    core.terminateAllCalls();
                }
            } else if (core.getCalls()[0].getState() == Call.State.IncomingEarlyMedia || core.getCalls()[0].getState() == Call.State.IncomingReceived) {
                LinphoneManager.getInstance();
                Call call = core.getCalls()[0];
                LinphoneManager.declineCall(call);
                LinphoneManager.getInstance().setCallActive(false);
                LinphoneActivity.instance.u0();
            }
        }
    }
}
