/*
 * Registered with the system AudioManager, the listener acts on the VoicemailFragment it holds: it
 * calls that fragment's stopPlayback and reads its mediaPlayer and playIcon fields.
 */
package app.calls;

import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * Audio focus of the voicemail player (kind 0). A transient loss pauses playback (the user can
 * resume it), a permanent loss stops it.
 */
public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    public final int kind;
    public final VoicemailFragment fragment;

    public AudioFocusListener(int kind, VoicemailFragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS:
                fragment.stopPlayback();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            // A loss that allows ducking is handled the same way as a transient one: playback is
            // paused, not played more quietly.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: {
                MediaPlayer player = fragment.mediaPlayer;
                try {
                    // Only a player that is actually playing is paused, and the icon switches to
                    // play so the row shows it can be resumed.
                    if (player != null && player.isPlaying()) {
                        player.pause();
                        if (fragment.playIcon != null) {
                            fragment.playIcon.setImageResource(com.lanralin.snapmobileandroid.R.drawable.ic_vm_play);
                        }
                    }
                } catch (IllegalStateException e) {
                    // isPlaying and pause throw this when the player was released or is in the
                    // wrong state; the trace is printed and the change is ignored.
                    e.printStackTrace();
                }
                break;
            }
            // Gaining focus also lands here, so playback never restarts by itself.
            default:
                break;
        }
    }
}
