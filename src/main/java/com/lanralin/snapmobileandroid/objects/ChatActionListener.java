package com.lanralin.snapmobileandroid.objects;

import media.PickedMedia;

/** Receives the media (a keyboard GIF or sticker) committed into the message input. */
public interface ChatActionListener {
    void onMediaPicked(PickedMedia pickedMedia);
}
