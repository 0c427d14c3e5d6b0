package app.calls;

import android.media.MediaPlayer;

/**
 * Steps of the voicemail screen. 0: a folder finished loading (redraw, hide the list spinner);
 * 1-3: a next page of new/saved/trash is being fetched (show the list spinner); 4: the progress
 * loop run on its own thread while playing; 5: one progress step on the main thread (seek bar and
 * time); 6: playback stopped, every row back to its idle layout.
 */
public final class VoicemailFragmentTask implements Runnable {
    public final VoicemailFragment fragment;
    public final int kind;

    public VoicemailFragmentTask(VoicemailFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void run() {
        VoicemailFragment f = fragment;
        switch (kind) {
            case 0:
                if (f.listView != null) {
                    f.listView.hideLoading();
                }
                f.refreshState();
                break;
            case 1:
            case 2:
            case 3:
                if (f.listView != null) {
                    f.listView.showLoading();
                }
                break;
            case 4:
                // Ends when playback stops (stopped set, thread interrupted).
                try {
                    while (!f.stopped && !Thread.currentThread().isInterrupted()) {
                        f.mainHandler.sendEmptyMessage(0);
                        Thread.sleep(200L);
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                break;
            case 5: {
                MediaPlayer player = f.mediaPlayer;
                if (player == null || !f.prepared || f.seeking || f.stopped) {
                    break;
                }
                try {
                    int position = player.getCurrentPosition();
                    int duration = player.getDuration();
                    VoicemailFragment.playbackPosition = position;
                    if (f.seekBar != null) {
                        f.seekBar.setMax(Math.max(duration, 0));
                        f.seekBar.setProgress(position);
                    }
                    if (f.durationText != null) {
                        f.durationText.setText(formatTime(position) + " / " + formatTime(duration));
                    }
                } catch (IllegalStateException e) {
                    // The player was released between the check and the read.
                }
                break;
            }
            case 6:
                if (f.newAdapter != null) {
                    f.newAdapter.reset();
                }
                if (f.savedAdapter != null) {
                    f.savedAdapter.reset();
                }
                if (f.trashAdapter != null) {
                    f.trashAdapter.reset();
                }
                break;
            default:
                break;
        }
    }

    /** m:ss of a time in milliseconds, e.g. 125000 gives "2:05". */
    public static String formatTime(int millis) {
        int seconds = Math.max(millis, 0) / 1000;
        int rest = seconds % 60;
        return (seconds / 60) + ":" + (rest < 10 ? "0" + rest : Integer.toString(rest));
    }
}
