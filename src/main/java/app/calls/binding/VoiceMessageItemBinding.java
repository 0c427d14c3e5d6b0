/*
 * Binds a VoicemailRecord into a voicemail card. The constructor maps 25 view slots, passes slots
 * 1 to 7 to CallLogItemBindingBase and sets dirty bit 2, so the first executeBindings runs both
 * the record section and the avatar section. executeBindings puts the formatted duration in
 * titleView and shows subtitleView only for forwarded records. It puts the sender in timeView, the
 * formatted record time in dateView, and the transcription in statusView and messageView.
 */
package app.calls.binding;

import databinder.DataBinder;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import app.session.VoicemailRecord;
import app.contacts.ContactUtils;
import app.text.StringFormatter;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.utilities.DisplayNameFormatter;

public final class VoiceMessageItemBinding extends CallLogItemBindingBase {

    public static final SparseIntArray sViewsWithIds;


    public long mDirtyFlags;

    static {
        // Ids for slots 8 to 24, the views this class casts but does not keep; slots 0 to 7 have
        // no entry in this table.
        SparseIntArray ids = new SparseIntArray();
        sViewsWithIds = ids;
        ids.put(R.id.progress_container, 8);
        ids.put(R.id.player_container, 9);
        ids.put(R.id.progress_bar, 10);
        ids.put(R.id.play_pause_progress, 11);
        ids.put(R.id.seekbar, 12);
        ids.put(R.id.reply_call, 13);
        ids.put(R.id.speed, 14);
        ids.put(R.id.time_remaining, 15);
        ids.put(R.id.share_voice_message, 16);
        ids.put(R.id.play_pause, 17);
        ids.put(R.id.callback, 18);
        ids.put(R.id.delete_forward_button_layout, 19);
        ids.put(R.id.delete_voice_message, 20);
        ids.put(R.id.save_voice_message, 21);
        ids.put(R.id.replay_button, 22);
        ids.put(R.id.replay_button_text, 23);
        ids.put(R.id.loading_icon, 24);
    }

    public VoiceMessageItemBinding(View view) {
        this(view, DataBinder.mapBindings(view, 25, sViewsWithIds));
    }

    private VoiceMessageItemBinding(View view, Object[] objects) {
        // Slot-to-field order: titleView 6, subtitleView 2, timeView 3, avatarView 1, dateView 4,
        // statusView 7, messageView 5.
        super(view,
                (TextView) objects[6],
                (TextView) objects[2],
                (TextView) objects[3],
                (ImageView) objects[1],
                (TextView) objects[4],
                (TextView) objects[7],
                (TextView) objects[5]);
        // Type checks on the bound views this binding does not keep
        ProgressBar loadingIcon = (ProgressBar) objects[24];
        RelativeLayout playPause = (RelativeLayout) objects[17];
        RelativeLayout playPauseProgress = (RelativeLayout) objects[11];
        ProgressBar progressBar = (ProgressBar) objects[10];
        ImageView deleteForwardButtonLayout = (ImageView) objects[19];
        TextView replyCall = (TextView) objects[13];
        ImageView replayButtonText = (ImageView) objects[23];
        LinearLayout playerContainer = (LinearLayout) objects[9];
        ImageView deleteVoiceMessage = (ImageView) objects[20];
        ImageView replayButton = (ImageView) objects[22];
        ImageView shareVoiceMessage = (ImageView) objects[16];
        ImageView saveVoiceMessage = (ImageView) objects[21];
        SeekBar speed = (SeekBar) objects[14];
        ImageView seekbar = (ImageView) objects[12];
        TextView timeRemaining = (TextView) objects[15];
        TextView callback = (TextView) objects[18];
        LinearLayout progressContainer = (LinearLayout) objects[8];

        mDirtyFlags = -1L;
        CardView cardview = (CardView) objects[0];
        ((CardView) cardview).setTag(null);
        this.titleView.setTag(null);
        this.subtitleView.setTag(null);
        this.timeView.setTag(null);
        this.avatarView.setTag(null);
        this.dateView.setTag(null);
        this.statusView.setTag(null);
        this.messageView.setTag(null);

        setRootTag(view);

        synchronized (this)
        {
            // Only bit 2 is set; it lies inside the item mask 3 and also drives the avatar setup.
            this.mDirtyFlags = 2L;
        }

        requestRebind();
    }


    @Override
    public final boolean hasPendingBindings()
    {
        boolean flag;
        synchronized (this)
        {
            flag = false;
            if (mDirtyFlags != 0L)
            {
                flag = true;
            }
        }
        return flag;
    }

    @Override
    public final void executeBindings()
    {
        long flags;
        synchronized (this)
        {
            flags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        // Mask 3 covers bits 1 and 2; either one runs the record section below.
        long itemFlags = 3L & flags;

        VoicemailRecord item = this.item;

        Drawable avatarDrawable = null;

        String transcription = null;
        String recordTime = null;
        String duration = null;
        String fromName = null;
        String fromNumber = null;
        boolean isForwarded = false;

        if (itemFlags != 0L && item != null)
        {
            transcription = item.transcription;
            // A null transcription becomes empty so messageView hides further down. With a null
            // item it stays null, and messageView is then left visible.
            if (transcription == null)
            {
                transcription = "";
            }
            isForwarded = item.isForwarded;
            recordTime = item.recordTime;
            duration = item.duration;
            fromName = item.fromName;
            fromNumber = item.fromNumber;
        }

        if (itemFlags != 0L)
        {
            String duration_min;

            if (duration != null)
            {
                // duration holds whole seconds as text; Integer.parseInt throws
                // NumberFormatException on non-numeric text, and that escapes executeBindings.
                // Example: "75" gives 75 % 60 = 15 and 75 / 60 = 1, shown as 1:15. Seconds under
                // 10 are passed with "0" to StringFormatter.concat, and a null duration leaves
                // titleView untouched.
                int totalSeconds = Integer.parseInt(duration);
                int seconds = totalSeconds % 60;
                duration_min = (seconds < 10) ? StringFormatter.concat("0", seconds) : Integer.toString(seconds);
                String duration_display = (totalSeconds / 60) + ":" + duration_min;
                this.titleView.setText(duration_display);
                this.titleView.setVisibility(View.VISIBLE);
            }

            // subtitleView is VISIBLE only for a forwarded record and GONE otherwise, including
            // when item is null.
            int subtitleVisibility = item != null &&
                    item.isForwarded == true ?
                    0 :
                    8;
            this.subtitleView.setVisibility(subtitleVisibility);

            // Sender fallback order: a non-empty fromName, then fromNumber through
            // DisplayNameFormatter, then the unknown string resource, and finally the literal
            // "Unknown" when the view has no context.
            if (fromName != null && !fromName.contentEquals("")) {
                this.timeView.setText(fromName);
            } else if (fromNumber != null && !fromNumber.contentEquals("")) {
                this.timeView.setText(DisplayNameFormatter.format(fromNumber));
            } else if (this.timeView.getContext() != null) {
                this.timeView.setText(this.timeView.getContext().getString(R.string.unknown));
            } else {
                this.timeView.setText("Unknown");
            }

            RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams) this.timeView.getLayoutParams();
            // Forwarded rows drop timeView's ALIGN_PARENT_START rule while other rows add it; the
            // params are set back so the change takes effect.
            if (isForwarded == true) {
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_START);
            } else {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            }
            this.timeView.setLayoutParams(layoutParams);

            if (this.dateView.getContext() != null) {
                // ContactUtils.formatTimestamp turns recordTime into the shown date; "Just now" is
                // used only when the view has no context.
                this.dateView.setText(ContactUtils.formatTimestamp(this.dateView.getContext(), recordTime));
            } else {
                this.dateView.setText("Just now");
            }

            this.statusView.setText(transcription);

            // statusView and messageView both receive the transcription; messageView is capped at
            // one line and is GONE when the text is empty.
            this.messageView.setMaxLines(1);
            this.messageView.setText(transcription);
            if ("".equals(transcription)) {
                this.messageView.setVisibility(View.GONE);
            } else {
                this.messageView.setVisibility(View.VISIBLE);
            }

        }
        // Bit 2 is set only in the constructor, so the default avatar drawable is loaded and shown
        // once, on the first bind.
        if ((flags & 2L) != 0L)
        {
            ImageView avatarView = this.avatarView;
            avatarDrawable = androidx.core.content.ContextCompat.getDrawable(avatarView.getContext(), R.drawable.avatar);
            avatarView.setVisibility(View.VISIBLE);
            avatarView.setImageDrawable(avatarDrawable);
        }
    }
}
