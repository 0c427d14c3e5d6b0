/*
 * Abstract holder for one call history row. It keeps the bound call record, the listener that
 * handles row actions and the row's views, which subclasses fill and bind.
 */
package app.calls.binding;

import databinder.DataBinder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.session.CallRecord;

import com.lanralin.snapmobileandroid.objects.CallHistoryItemListener;

public abstract class CallHistoryBinding extends DataBinder {

    public CallRecord call;
    public CallHistoryItemListener fragment;
    public final ImageView iconView;
    public final TextView timeView;
    public final TextView nameView;
    public final ImageView actionButton;
    public final TextView dateView;
    public final TextView detailView;
    /** Delete button of the row (hidden unless a delete is offered). */
    public View deleteButton;

    /**
     * Views are stored by position, not by parameter name: the second argument becomes timeView,
     * the third nameView and the fourth actionButton.
     */
    public CallHistoryBinding(View root, ImageView callType, TextView session, TextView date, ImageView video, TextView calltime, TextView d) {
        super(null, root, 0);

        this.iconView = callType;
        this.timeView = session;
        this.nameView = date;
        this.actionButton = video;
        this.dateView = calltime;
        this.detailView = d;
    }
}
