package app.chat;

import com.lanralin.snapmobileandroid.ChatAndSmsDetailsBubbleActivity;

import app.chat.ChatCallback;
import logging.Logger2;

/**
 * UI-thread work of the chat bubble's realtime socket, picked by kind. 29: the socket (re)connected;
 * messages may have come while it was away, so the open conversation is read again.
 */
public final class BubbleSocketConnectedTask implements Runnable {
    public final Object owner;
    public final int kind;
    public final Object[] args;

    public BubbleSocketConnectedTask(Object owner, int kind, Object[] args) {
        this.owner = owner;
        this.kind = kind;
        this.args = args;
    }

    @Override
    public void run() {
        if (kind == 29) {
            ChatAndSmsDetailsBubbleActivity activity = ((ChatCallback) owner).activity;
            Logger2.log("ChatAndSmsDetailsBubbleActivity", "socket connected");
            if (activity == ChatAndSmsDetailsBubbleActivity.instance && ChatAndSmsDetailsBubbleActivity.isActive) {
                ChatAndSmsDetailsBubbleActivity.refreshMessages(false);
            }
        }
    }
}
