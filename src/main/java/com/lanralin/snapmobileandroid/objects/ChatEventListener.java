package com.lanralin.snapmobileandroid.objects;

/** Receives a message that arrived for the open conversation. */
public interface ChatEventListener {
    void onNewMessage(ChatMessage message);
}
