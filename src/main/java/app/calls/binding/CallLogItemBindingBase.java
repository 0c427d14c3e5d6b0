/*
 * Abstract base that holds the seven views of a voicemail row, each set once by the constructor,
 * plus the VoicemailRecord they show. VoiceMessageItemBinding supplies the views from its mapped
 * layout and reads item in executeBindings to fill them.
 */
package app.calls.binding;

import databinder.DataBinder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.session.VoicemailRecord;

public abstract class CallLogItemBindingBase extends DataBinder
{

    public final TextView titleView;
    public final TextView subtitleView;
    public final TextView timeView;
    public final ImageView avatarView;
    public final TextView dateView;
    public final TextView statusView;
    public final TextView messageView;

    /**
     * Public and mutable; the subclass reads it afresh on each executeBindings pass rather than
     * caching its values.
     */
    public VoicemailRecord item;

    public CallLogItemBindingBase(
            View view,
            TextView titleView,
            TextView subtitleView,
            TextView timeView,
            ImageView avatarView,
            TextView dateView,
            TextView statusView,
            TextView messageView)
    {
        super(null, view, 0);
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.timeView = timeView;
        this.avatarView = avatarView;
        this.dateView = dateView;
        this.statusView = statusView;
        this.messageView = messageView;
    }


}
