package com.lanralin.snapmobileandroid.objects;

/**
 * Told when a voicemail folder finished loading or changed: 0 new, 1 saved, 2 trash.
 */
public interface VoicemailListener {
    void onVoicemailUpdate(int folder);
}
