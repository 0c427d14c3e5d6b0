package app.calls;

import android.media.MediaPlayer;

import app.session.VoicemailRecord;

/**
 * End of a voicemail's playback: the player is stopped and its row goes back to the idle layout.
 */
public final class CompletionListener implements MediaPlayer.OnCompletionListener {
    public final VoicemailFragment fragment;
    public final VoicemailRecord record;

    public CompletionListener(VoicemailFragment fragment, VoicemailRecord record) {
        this.fragment = fragment;
        this.record = record;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        fragment.completed = true;
        fragment.stopPlayback();
    }
}
