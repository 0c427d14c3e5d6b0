/*
 * Routes socket.io events for the chat bubble screen to the task that handles them, chosen by the
 * id fixed at construction. Ids 0 to 3 run their task on the activity's UI thread through
 * runOnUiThread. Id 4 and any higher id hand their task to LinphoneActivity.u0 through submit
 * instead, so their work does not go through runOnUiThread.
 */
package app.chat;

import com.lanralin.snapmobileandroid.ChatAndSmsDetailsBubbleActivity;

import io.socket.emitter.Emitter;

import org.linphone.LinphoneActivity;

public final class ChatCallback implements Emitter.Listener {
    public final int id;
    public final ChatAndSmsDetailsBubbleActivity activity;

    public ChatCallback(ChatAndSmsDetailsBubbleActivity activity, int id) {
        this.id = id;
        this.activity = activity;
    }

    @Override
    public final void call(Object... args) {
        switch (this.id) {
            case 0:
                // Only id 0 uses BubbleSocketConnectedTask with tag 29. The other ids use
                // TaskRunnable with tags 0, 1, 3, 5 and 6, and args are always passed unchanged.
                activity.runOnUiThread(new BubbleSocketConnectedTask(this, 29, args));
                break;
            case 1:
                activity.runOnUiThread(new TaskRunnable(this, 0, args));
                break;
            case 2:
                activity.runOnUiThread(new TaskRunnable(this, 1, args));
                break;
            case 3:
                activity.runOnUiThread(new TaskRunnable(this, 3, args));
                break;
            case 4:
                LinphoneActivity.u0.submit(new TaskRunnable(this, 5, args));
                break;
            default:
                LinphoneActivity.u0.submit(new TaskRunnable(this, 6, args));
                break;
        }
    }
}
