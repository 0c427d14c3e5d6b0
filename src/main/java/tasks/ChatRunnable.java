package tasks;

import com.lanralin.snapmobileandroid.ChatAndSmsDetailsBubbleActivity;
import com.lanralin.snapmobileandroid.fragments.tabs.details.ChatAndSMSDetailsFragment;
import com.lanralin.snapmobileandroid.objects.MessageQueue;

/**
 * Requests the chat update for the open conversation: its messages have been seen, so the
 * session is marked read locally and on the server. Kind 1 is the chat bubble, any other kind the
 * in-app conversation screen. Runs on a worker thread.
 */
public final class ChatRunnable implements Runnable {
    public final int kind;

    public ChatRunnable(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 1) {
            MessageQueue.getInstance().updateUnreadCount(0, ChatAndSmsDetailsBubbleActivity.sessionId, true);
        } else {
            MessageQueue.getInstance().updateUnreadCount(0, ChatAndSMSDetailsFragment.conversationId, true);
        }
    }
}
