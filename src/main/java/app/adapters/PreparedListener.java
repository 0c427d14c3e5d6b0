package app.adapters;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;

import com.lanralin.snapmobileandroid.R;

import app.calls.VoicemailFragment;

/**
 * A player finished preparing. Kind 0: a greeting of the greetings list starts at once. Kind 1:
 * a voicemail: the spinner goes, the seek bar gets the length, playback starts (with audio focus)
 * and the sound goes to the chosen route.
 */
public final class PreparedListener implements MediaPlayer.OnPreparedListener {
    public final int kind;
    public final Object target;

    public PreparedListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        switch (kind) {
            case 1: {
                VoicemailFragment fragment = (VoicemailFragment) target;
                fragment.preparing = false;
                fragment.prepared = true;
                if (fragment.progressBar != null) {
                    fragment.progressBar.setVisibility(View.GONE);
                }
                if (fragment.seekBar != null) {
                    fragment.seekBar.setMax(mediaPlayer.getDuration());
                    fragment.seekBar.setProgress(0);
                }
                ImageView speaker = fragment.contentView != null ? (ImageView) fragment.contentView.findViewById(R.id.vm_speaker_button) : null;
                VoicemailFragment.routeAudio(fragment, speaker);
                VoicemailFragment.startPlayback(fragment);
                break;
            }
            default:
                ((GreetingsAdapter) target).onGreetingPrepared(mediaPlayer);
                break;
        }
    }
}
