package app.listeners;

import app.dispatch.EventTask;

import io.socket.emitter.Emitter;

import org.linphone.call.CallActivity;

/**
 * Realtime "presence" listener of the call screen: each event is handed to the call screen on its
 * UI thread (EventTask kind 23).
 */
public final class CallActivityListener implements Emitter.Listener {
    public final CallActivity activity;

    public CallActivityListener(CallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void call(Object... args) {
        activity.runOnUiThread(new EventTask(this, 23, args));
    }
}
