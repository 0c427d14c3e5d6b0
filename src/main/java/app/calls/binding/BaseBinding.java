package app.calls.binding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.session.Contact;
import app.session.VoicemailRecord;
import databinder.DataBinder;

/**
 * Base of the voicemail-details binding: its views and the bound values (voicemail, contact,
 * detail text, subtitle, whether the extra block shows, and the title suffix).
 */
public abstract class BaseBinding extends DataBinder {
    public final TextView titleView;
    public final TextView dateView;
    public final TextView subtitleView;
    public final TextView nameView;
    public final TextView callerNameView;
    public final TextView detailView;
    public final TextView numberLabelView;
    public final RelativeLayout extraLayout;
    public final TextView displayNumberView;

    public VoicemailRecord voicemail;
    public Contact contact;
    public String detail;
    public String subtitle;
    /** The save action (extraLayout) shows until the screen resets it (a voicemail already saved). */
    public Boolean showExtra = Boolean.TRUE;
    public String titleSuffix;

    public BaseBinding(View root, TextView titleView, TextView dateView, TextView subtitleView, TextView nameView,
                       TextView callerNameView, TextView detailView, TextView numberLabelView,
                       RelativeLayout extraLayout, TextView displayNumberView) {
        super(null, root, 0);
        this.titleView = titleView;
        this.dateView = dateView;
        this.subtitleView = subtitleView;
        this.nameView = nameView;
        this.callerNameView = callerNameView;
        this.detailView = detailView;
        this.numberLabelView = numberLabelView;
        this.extraLayout = extraLayout;
        this.displayNumberView = displayNumberView;
    }

    /** Hides the extra block. */
    public abstract void resetShowExtra();

    public abstract void setSubtitle(String subtitle);
}
