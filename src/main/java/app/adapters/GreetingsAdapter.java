/*
 * Runs the expandable greetings list together with a single shared MediaPlayer. togglePlay stops
 * any current playback, remembers the tapped row's button and seek bar, and starts async
 * preparation. onGreetingPrepared starts the player and a thread that posts its position to the
 * seek bar every 200 ms. stop ends the thread, releases the player and resets the remembered row,
 * and every new playback calls it first.
 */
package app.adapters;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanralin.snapmobileandroid.R;

import org.linphone.LinphoneActivity;

import java.util.ArrayList;

import api.ApiClient;
import app.session.CallListCache;
import app.settings.GreetingsFragment;

/**
 * Greetings list of the greetings screen. A group row shows a greeting (its number, script and
 * whether callers hear it); its one child row plays it, makes it the active greeting or deletes it.
 * One player serves the whole list.
 */
public final class GreetingsAdapter extends BaseExpandableListAdapter {
    /**
     * The player is static, so all adapter instances share one. stop is the only place that
     * releases it and sets it to null.
     */
    public static MediaPlayer mediaPlayer;

    public final LinphoneActivity activity;
    public final GreetingsFragment fragment;
    public final ArrayList<CallListCache.Greeting> items;
    /** Set to end the progress thread of the greeting being played. */
    public boolean stopPlayback = true;
    public Thread playbackThread;
    /**
     * progressBar and playButton belong to the row currently playing. getChildView compares a
     * row's Button instance with playButton to decide whether that row shows Stop.
     */
    private SeekBar progressBar;
    private Button playButton;

    public GreetingsAdapter(LinphoneActivity activity, GreetingsFragment fragment, ArrayList items) {
        this.activity = activity;
        this.fragment = fragment;
        this.items = items;
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each greeting has exactly one child, its actions row, and getChild returns the same
        // greeting as its group.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return items.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return items.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids come from the greeting's index, which hasStableIds promises stays fixed for that
        // greeting.
        return items.get(groupPosition).index;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return items.get(groupPosition).index;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_greeting, parent, false);
        CallListCache.Greeting greeting = items.get(groupPosition);
        ((TextView) view.findViewById(R.id.greeting_title)).setText(
                parent.getContext().getString(R.string.greeting_number, greeting.index));
        TextView script = view.findViewById(R.id.greeting_script);
        script.setText(greeting.script);
        script.setVisibility(greeting.script == null || greeting.script.isEmpty() ? View.GONE : View.VISIBLE);
        ((ImageView) view.findViewById(R.id.greeting_active_icon)).setVisibility(
                greeting.index == ApiClient.voicemailGreeting ? View.VISIBLE : View.INVISIBLE);
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_greeting_actions, parent, false);
        CallListCache.Greeting greeting = items.get(groupPosition);
        Button play = view.findViewById(R.id.greeting_play_button);
        Button choose = view.findViewById(R.id.greeting_choose_button);
        Button delete = view.findViewById(R.id.greeting_delete_button);
        SeekBar progress = view.findViewById(R.id.greeting_progress);
        // Example: if voicemailGreeting is 2, greeting 2 shows a disabled in-use button and every
        // other greeting shows an enabled use button.
        boolean active = greeting.index == ApiClient.voicemailGreeting;
        choose.setEnabled(!active);
        choose.setText(active ? R.string.greeting_in_use : R.string.greeting_use);
        boolean playing = mediaPlayer != null && playButton == play;
        play.setText(playing ? R.string.greeting_stop : R.string.greeting_play);
        // Only rows that are not playing reset their bar, so redrawing the playing row keeps its
        // position.
        if (!playing) {
            progress.setProgress(0);
        }
        play.setOnClickListener(v -> togglePlay(greeting, play, progress));
        choose.setOnClickListener(v -> {
            CallListCache.getInstance().choose(greeting);
            // Redrawing every row makes the active icons and choose buttons re-read
            // ApiClient.voicemailGreeting.
            notifyDataSetChanged();
        });
        delete.setOnClickListener(v -> {
            // Any playback, even of another greeting, is stopped before the greeting is deleted.
            stop();
            CallListCache.getInstance().delete(greeting);
        });
        return view;
    }

    private void togglePlay(CallListCache.Greeting greeting, Button play, SeekBar progress) {
        // Tapping the playing row's button only stops it. Tapping any other row stops the current
        // greeting and starts this one.
        if (mediaPlayer != null && playButton == play) {
            stop();
            return;
        }
        stop();
        playButton = play;
        progressBar = progress;
        // The label changes right away because prepareAsync returns before anything plays.
        play.setText(R.string.greeting_stop);
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build());
            mediaPlayer.setDataSource(greeting.url);
            mediaPlayer.setOnPreparedListener(new PreparedListener(0, this));
            // When playback finishes, stop releases the player and resets the button and bar.
            mediaPlayer.setOnCompletionListener(mp -> stop());
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // If the data source or preparation setup fails, stop restores the Play label and
            // clears the player.
            stop();
        }
    }

    /** The greeting is ready: it plays and its row follows the position. */
    public void onGreetingPrepared(MediaPlayer player) {
        // A prepared callback from a player that stop has since replaced or released is ignored.
        if (player != mediaPlayer) {
            return;
        }
        player.start();
        if (progressBar != null) {
            // The bar's range is the duration in milliseconds, matching the positions the thread
            // reports.
            progressBar.setMax(player.getDuration());
        }
        stopPlayback = false;
        // The thread keeps its own reference to the bar because stop sets progressBar to null.
        // Each posted update checks that the same player is still current, so an update queued
        // before stop cannot move a bar that stop has already reset to 0.
        final SeekBar bar = progressBar;
        playbackThread = new Thread(() -> {
            try {
                // The loop polls every 200 ms, about 15 updates for a 3-second greeting. It ends
                // when stopPlayback is set, the thread is interrupted, or the player is gone.
                while (!stopPlayback && !Thread.currentThread().isInterrupted()) {
                    MediaPlayer current = mediaPlayer;
                    if (current == null || bar == null) {
                        break;
                    }
                    final int position = current.getCurrentPosition();
                    bar.post(() -> {
                        if (mediaPlayer == current) {
                            bar.setProgress(position);
                        }
                    });
                    Thread.sleep(200L);
                }
            } catch (InterruptedException | IllegalStateException e) {
                // Playback ended.
            }
        });
        playbackThread.start();
    }

    /** Stops and releases the player and its progress thread. */
    public void stop() {
        // The flag is set and the thread interrupted before the player is released, so the polling
        // thread stops reading positions from a released player. An interrupt during sleep or an
        // IllegalStateException from reading the position ends the loop quietly.
        stopPlayback = true;
        if (playbackThread != null) {
            playbackThread.interrupt();
            playbackThread = null;
        }
        if (mediaPlayer != null) {
            try {
                // Errors from reset or release are only logged, and the player is set to null
                // either way.
                mediaPlayer.reset();
                mediaPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mediaPlayer = null;
        }
        if (playButton != null) {
            playButton.setText(R.string.greeting_play);
            playButton = null;
        }
        if (progressBar != null) {
            progressBar.setProgress(0);
            progressBar = null;
        }
    }
}
