/*
 * Keeps MyConnectionService's connections and handler in step with the Linphone call list on every
 * call state change, after logging the state, reason and message.
 */
package app.notifications;

import android.util.Log;

import com.lanralin.snapmobileandroid.utilities.services.MyConnectionService;

import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;

public final class ConnectionCallListener extends CoreListenerStub {
    public final MyConnectionService service;

    public ConnectionCallListener(MyConnectionService service) {
        this.service = service;
    }

    @Override
    public final void onCallStateChanged(Core core, Call call, Call.State state, String message) {
        MyConnectionService myConnectionService;
        Log.d("MyConnectionService", "onCallStateChanged: state : " + call.getState() + " call.getReason() : " + call.getReason() + " message : " + message);
        if (core != null) {
            myConnectionService = this.service;
            // With no calls left, the service drops its connections, and
            // removeCallbacksAndMessages(null) clears every pending post on the handler, including
            // queued repeating log runs.
            if (core.getCalls().length == 0) {
                Log.d("MyConnectionService", "No calls detected in call handler. Number of connections is " + myConnectionService.getAllConnections().size());
                myConnectionService.clearConnections();
                myConnectionService.handler.removeCallbacksAndMessages(null);
            } else {
                Log.d("MyConnectionService", "Number of calls detected in call handler is " + core.getCalls().length + ", starting repeating log");
                // Runs repeatingLogRunnable after 10000 ms, ten seconds; each state change while
                // calls exist posts another copy, so several can be pending until the zero-call
                // branch clears them.
                myConnectionService.handler.postDelayed(myConnectionService.repeatingLogRunnable, 10000L);
            }
        }
    }
}
