package app.calls;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.calls.VoicemailFragment;

/**
 * The app's main-thread handler of a screen (not part of the support library). Kind 5: the
 * voicemail screen's player, whose progress step runs for each message.
 */
public final class VoicemailProgressHandler extends Handler {
    public final Object owner;
    public final int kind;

    public VoicemailProgressHandler(Object owner, Looper looper, int kind) {
        super(looper);
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void handleMessage(Message msg) {
        if (kind == 5) {
            ((VoicemailFragment) owner).updateTask.run();
        } else {
            super.handleMessage(msg);
        }
    }
}
