package com.lanralin.snapmobileandroid.objects;

/** Told when a participant row of the conversation asks to add participants. */
public interface AddParticipantListener {
    void openAddParticipantClicked();
}
