package com.lanralin.snapmobileandroid.objects;

/**
 * Marks the screen a participants list reports to (ViewParticipantsFragment).
 */
public interface ParticipantListener {
}
