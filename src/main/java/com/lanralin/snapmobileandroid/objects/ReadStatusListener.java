package com.lanralin.snapmobileandroid.objects;

/** Told after the message list was bound, to hide the repeated headers of close own messages. */
public interface ReadStatusListener {
    void hideRepeatedHeaders();
}
