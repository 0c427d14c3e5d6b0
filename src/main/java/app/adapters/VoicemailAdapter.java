/*
 * Shows one voicemail folder as rows and lets one row at a time, identified by expandedIndex, open
 * into a player. Opening a row rewrites its layout, points the VoicemailFragment's player fields
 * at that row's views and asks the fragment to prepare the recording; the fragment and
 * PreparedListener then drive playback through those views. Every binding and button path casts
 * the listener to VoicemailFragment. Save and delete send the change to the server, update the
 * local store on the background executor, and ask the fragment to reload.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.AsyncDifferConfig;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.objects.VoicemailListener;

import org.linphone.LinphoneActivity;
import org.linphone.receivers.BluetoothManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.belneno.VoicemailHelper;
import app.calls.VoicemailFragment;
import app.calls.binding.VoiceMessageItemBinding;
import app.dialogs.VoicemailStoreTask;
import app.session.VoicemailRecord;
import app.snackbar.ActionClickListener;
import binding.BindingUtil;

/**
 * Rows of one voicemail folder (item_voicemail, bound by VoiceMessageItemBinding). Tapping a row
 * opens its player and plays it; the row's buttons pause/resume, replay, switch the audio route,
 * call back, save, delete, and open the details screen (where forwarding is). The open row's
 * player views are handed to the fragment, which drives playback.
 */
public final class VoicemailAdapter extends ListAdapter<VoicemailRecord, VoicemailAdapter.Holder> {

    /**
     * Rows are the same voicemail when their index matches (two null indexes also match); a row
     * counts as unchanged only when equals holds and isForwarded is also equal.
     */
    public static final DiffUtil.ItemCallback<VoicemailRecord> DIFF = new DiffUtil.ItemCallback<VoicemailRecord>() {
        @Override
        public boolean areItemsTheSame(@NonNull VoicemailRecord a, @NonNull VoicemailRecord b) {
            return Objects.equals(a.index, b.index);
        }

        @Override
        public boolean areContentsTheSame(@NonNull VoicemailRecord a, @NonNull VoicemailRecord b) {
            return a.equals(b) && a.isForwarded == b.isForwarded;
        }
    };

    public final FragmentActivity activity;
    public final VoicemailListener listener;
    public final boolean hideForward;
    /** Index of the voicemail whose player is open, or null. */
    public String expandedIndex;

    public VoicemailAdapter(FragmentActivity activity, ArrayList list, VoicemailListener listener, boolean hideForward) {
        // Lists are small: the diff runs on the calling thread, the result is applied on the main thread.
        super(new AsyncDifferConfig.Builder<>(DIFF).setBackgroundThreadExecutor(Runnable::run).build());
        this.activity = activity;
        this.listener = listener;
        this.hideForward = hideForward;
        // The list is copied because ListAdapter skips a submit of the very list instance it
        // already holds, and later edits to the caller's list must not reach the differ.
        submitList(new ArrayList<VoicemailRecord>(list));
    }

    /** Shows a folder's records; the screen redraws once they are in. */
    public void setVoicemails(List<VoicemailRecord> records) {
        // refreshState runs in the commit callback, after the new rows are in the adapter, so the
        // screen state matches the new contents.
        submitList(new ArrayList<>(records), () -> {
            if (listener instanceof VoicemailFragment) {
                ((VoicemailFragment) listener).refreshState();
            }
        });
    }

    /**
     * The stored voicemails (newest first) go to the list of their folder: "vmail/new", "vmail/save"
     * or "trash".
     */
    public static void showFolders(VoicemailFragment fragment, List<VoicemailRecord> records) {
        // It assumes savedAdapter and trashAdapter exist whenever newAdapter does.
        if (fragment.newAdapter == null || records == null) {
            return;
        }
        ArrayList<VoicemailRecord> inNew = new ArrayList<>();
        ArrayList<VoicemailRecord> inSaved = new ArrayList<>();
        ArrayList<VoicemailRecord> inTrash = new ArrayList<>();
        // Any folder other than "vmail/save" or "trash", null included, lands in the new list;
        // input order is kept, so newest-first input stays newest-first in each folder.
        for (VoicemailRecord record : records) {
            if ("vmail/save".equals(record.folder)) {
                inSaved.add(record);
            } else if ("trash".equals(record.folder)) {
                inTrash.add(record);
            } else {
                inNew.add(record);
            }
        }
        fragment.newAdapter.setVoicemails(inNew);
        fragment.savedAdapter.setVoicemails(inSaved);
        fragment.trashAdapter.setVoicemails(inTrash);
    }

    /** A folder's list was put on screen (folder spinner): the screen shows that folder's state. */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (listener instanceof VoicemailFragment) {
            // Posting defers refreshState until the attach has finished and the view can be
            // measured.
            recyclerView.post(((VoicemailFragment) listener)::refreshState);
        }
    }

    /** Closes any open player row. */
    public void reset() {
        expandedIndex = null;
        notifyDataSetChanged();
    }

    /**
     * Binding and clicks go through this cast, so the adapter only works when its listener is a
     * VoicemailFragment.
     */
    private VoicemailFragment fragment() {
        return (VoicemailFragment) listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        VoiceMessageItemBinding binding = BindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.item_voicemail, parent);
        return new Holder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        VoicemailRecord record = getItem(position);
        holder.record = record;
        // The dirty flag marks the item as changed and executePendingBindings applies it at once,
        // so the bound views are filled before the visibility changes below.
        holder.binding.item = record;
        holder.binding.mDirtyFlags |= 1L;
        holder.binding.executePendingBindings();

        View root = holder.binding.root;
        boolean inSaved = "vmail/save".equals(record.folder);
        // Save is hidden for records already in the saved folder; forward is hidden for the whole
        // adapter when hideForward is set.
        root.findViewById(R.id.save_voice_message).setVisibility(inSaved ? View.GONE : View.VISIBLE);
        root.findViewById(R.id.share_voice_message).setVisibility(hideForward ? View.GONE : View.VISIBLE);

        // A recycled view can carry another row's open layout, so each bind sets either the player
        // layout or the collapsed one; the open row also hands its views to the fragment again
        // after rebinding.
        if (record.index != null && record.index.equals(expandedIndex)) {
            showPlayer(root);
            attachPlayer(root);
        } else {
            fragment().configureControls(root);
            ((TextView) root.findViewById(R.id.vm_transcript_text)).setMaxLines(1);
        }
    }

    /** The open row's views become the fragment's player views. */
    private void attachPlayer(View root) {
        // From here the fragment's player fields point at this row; the ids stand as named, with
        // R.id.seekbar as the play icon and R.id.speed as the SeekBar.
        VoicemailFragment f = fragment();
        f.contentView = root;
        f.playIcon = root.findViewById(R.id.seekbar);
        f.seekBar = root.findViewById(R.id.speed);
        f.durationText = root.findViewById(R.id.time_remaining);
        f.statusText = root.findViewById(R.id.vm_transcript_text);
        f.playerLayout = root.findViewById(R.id.vm_player_layout);
        f.controlsLayout = root.findViewById(R.id.play_pause);
        f.progressBar = root.findViewById(R.id.progress_bar);
        f.toolbarLayout = root.findViewById(R.id.vm_actions_layout);
    }

    /** Player layout of a row: the reverse of VoicemailFragment.configureControls. */
    private void showPlayer(View root) {
        VoicemailFragment f = fragment();
        root.findViewById(R.id.vm_player_layout).setVisibility(View.VISIBLE);
        root.findViewById(R.id.vm_duration_text).setVisibility(View.GONE);
        root.findViewById(R.id.vm_actions_layout).setVisibility(View.VISIBLE);
        TextView transcript = root.findViewById(R.id.vm_transcript_text);
        transcript.setMaxLines(Integer.MAX_VALUE);
        TextView time = root.findViewById(R.id.vm_time_text);
        // The time label moves from beside the duration text to the end edge because the duration
        // text is hidden in the player layout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) time.getLayoutParams();
        params.removeRule(RelativeLayout.START_OF);
        params.addRule(RelativeLayout.ALIGN_PARENT_END);
        time.setLayoutParams(params);
        ((ImageView) root.findViewById(R.id.vm_speaker_button)).setImageResource(f.audioRoute == 1 ? 2131231076 : 2131231075);
        ((ImageView) root.findViewById(R.id.seekbar)).setImageResource(f.mediaPlayer != null && f.prepared && isPlaying(f) ? 2131231064 : R.drawable.ic_vm_play);
    }

    /**
     * MediaPlayer.isPlaying throws IllegalStateException in invalid states such as after release;
     * that case is read as not playing.
     */
    private static boolean isPlaying(VoicemailFragment f) {
        try {
            return f.mediaPlayer != null && f.mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /** Opens the row's player and starts preparing its recording. */
    void open(Holder holder) {
        VoicemailFragment f = fragment();
        VoicemailRecord record = holder.record;
        if (record == null) {
            return;
        }
        // A tap on the row that is already open stops playback instead of reopening it.
        if (record.index != null && record.index.equals(expandedIndex)) {
            // Tapping the open row closes it.
            f.stopPlayback();
            return;
        }
        // The previously open row is collapsed through the fragment's current views before they
        // are replaced.
        if (f.contentView != null) {
            f.configureControls(f.contentView);
        }
        String previous = expandedIndex;
        expandedIndex = record.index;
        // A rebind of all rows is needed only when another row was open, so its layout collapses;
        // this holder is updated directly below.
        if (previous != null) {
            notifyDataSetChanged();
        }
        View root = holder.binding.root;
        showPlayer(root);
        attachPlayer(root);
        // The spinner and the preparing flag stay until PreparedListener kind 1 hides the spinner
        // and sets prepared.
        f.progressBar.setVisibility(View.VISIBLE);
        f.seekBar.setProgress(0);
        f.durationText.setText("");
        f.preparing = true;
        f.playVoicemail(record);
    }

    /** Play/pause button of the open row. */
    void togglePlay() {
        VoicemailFragment f = fragment();
        // Taps before preparation finishes are ignored.
        if (f.mediaPlayer == null || !f.prepared) {
            return;
        }
        if (isPlaying(f)) {
            f.mediaPlayer.pause();
            f.playIcon.setImageResource(R.drawable.ic_vm_play);
        } else {
            // After playback reached the end, a resume starts again from the beginning.
            if (f.completed) {
                f.mediaPlayer.seekTo(0);
                f.completed = false;
            }
            VoicemailFragment.startPlayback(f);
        }
    }

    /** Speaker button: speaker and earpiece, and the headset when one is connected. */
    void switchRoute(ImageView icon) {
        VoicemailFragment f = fragment();
        // The route cycles 0 to 1 to 2, and from 2 back to 0 only when a Bluetooth headset is
        // connected, otherwise to 1; without a headset the cycle is 1, 2, 1, 2.
        boolean headset = BluetoothManager.getInstance().isBluetoothConnected();
        switch (f.audioRoute) {
            case 0:
                f.audioRoute = 1;
                break;
            case 1:
                f.audioRoute = 2;
                break;
            default:
                f.audioRoute = headset ? 0 : 1;
                break;
        }
        VoicemailFragment.routeAudio(f, icon);
    }

    /** Save or delete from the row, as the details screen does. */
    void move(VoicemailRecord record, String action) {
        VoicemailFragment f = fragment();
        // A record with no folder is taken to be in the folder currently shown.
        String folder = record.folder != null ? record.folder : VoicemailFragment.getFolderName();
        VoicemailHelper.getInstance().updateDeleteVoicemail(activity, record, action, folder);
        // Only a delete from the trash sends task code 26 to the store; every other move sends 25
        // with the new folder.
        if ("trash".equals(folder) && "delete".equals(action)) {
            // Deleted from the trash: gone from the server, so gone from the stored list.
            if (f.viewModel != null) {
                LinphoneActivity.backgroundExecutor.execute(new VoicemailStoreTask(f.viewModel.store, 26, record));
            }
        } else {
            // "update" moves the record to saved; any other action moves it to the trash, so a
            // delete from "vmail/new" gives folder "trash" and task 25.
            record.folder = "update".equals(action) ? "vmail/save" : "trash";
            if (f.viewModel != null) {
                LinphoneActivity.backgroundExecutor.execute(new VoicemailStoreTask(f.viewModel.store, 25, record));
            }
        }
        // Playback stops only when the moved record is the open row.
        if (record.index != null && record.index.equals(expandedIndex)) {
            f.stopPlayback();
        }
        f.onVoicemailUpdate(VoicemailFragment.voicemailType);
    }

    /**
     * One listener serves the row and all its buttons and dispatches by view id; the SeekBar
     * listener belongs to the same holder.
     */
    public final class Holder extends RecyclerView.ViewHolder implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
        public final VoiceMessageItemBinding binding;
        public VoicemailRecord record;

        Holder(VoiceMessageItemBinding binding) {
            super(binding.root);
            this.binding = binding;
            View root = binding.root;
            root.setOnClickListener(this);
            // Each id here must exist in item_voicemail, or findViewById returns null and setting
            // the listener throws.
            int[] buttons = {R.id.seekbar, R.id.replay_button, R.id.replay_button_text, R.id.vm_speaker_button,
                    R.id.callback, R.id.reply_call, R.id.save_voice_message, R.id.delete_voice_message,
                    R.id.share_voice_message, R.id.delete_forward_button_layout};
            for (int id : buttons) {
                root.findViewById(id).setOnClickListener(this);
            }
            ((SeekBar) root.findViewById(R.id.speed)).setOnSeekBarChangeListener(this);
        }

        @Override
        public void onClick(View view) {
            VoicemailFragment f = fragment();
            int id = view.getId();
            // record is null until the holder is first bound.
            if (record == null) {
                return;
            }
            if (id == R.id.seekbar) {
                togglePlay();
            } else if (id == R.id.replay_button || id == R.id.replay_button_text) {
                // Replay rewinds only; it does not start a paused player.
                if (f.mediaPlayer != null && f.prepared) {
                    f.mediaPlayer.seekTo(0);
                    f.completed = false;
                }
            } else if (id == R.id.vm_speaker_button) {
                switchRoute((ImageView) view);
            } else if (id == R.id.callback) {
                f.stopPlayback();
                ((LinphoneActivity) activity).startCall(record.fromNumber);
            } else if (id == R.id.save_voice_message) {
                move(record, "update");
            } else if (id == R.id.delete_voice_message) {
                move(record, "delete");
            } else if (id == R.id.share_voice_message || id == R.id.delete_forward_button_layout || id == R.id.reply_call) {
                // Details screen: transcript, forward, message, contact.
                f.stopPlayback();
                // The record goes to ActionClickListener kind 2 after playback stops.
                new ActionClickListener(VoicemailAdapter.this, 2, record).onClick(view);
            } else {
                // The row itself and any view not matched above open the player.
                open(this);
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            VoicemailFragment f = fragment();
            // The time label changes only while the user drags; progress from playback is not
            // shown here.
            if (fromUser && f.durationText != null && f.mediaPlayer != null && f.prepared) {
                f.durationText.setText(app.calls.VoicemailFragmentTask.formatTime(progress) + " / "
                        + app.calls.VoicemailFragmentTask.formatTime(seekBar.getMax()));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // seeking stays true until onStopTrackingTouch clears it.
            fragment().seeking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            VoicemailFragment f = fragment();
            f.seeking = false;
            if (f.mediaPlayer != null && f.prepared) {
                // The player seeks only on release, not on every drag step, and the static
                // playbackPosition keeps the same value.
                f.mediaPlayer.seekTo(seekBar.getProgress());
                VoicemailFragment.playbackPosition = seekBar.getProgress();
            }
        }
    }
}
