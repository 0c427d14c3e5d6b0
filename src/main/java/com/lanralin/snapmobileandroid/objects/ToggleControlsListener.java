package com.lanralin.snapmobileandroid.objects;

/** A full-screen media view whose toolbar is shown or hidden by a tap. */
public interface ToggleControlsListener {
    void toggleControls();
}
