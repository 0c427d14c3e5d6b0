package app.calls.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.session.CallRecord;

import com.lanralin.snapmobileandroid.objects.CallHistoryHandler;

/**
 * Abstract holder for a call history row's views. call and fragment are the bound values the
 * subclass reads in o(). The constructor fills the fields in parameter order, though the parameter
 * names differ from the fields.
 */
public abstract class CallHistoryBinding extends h0.f_2 {

    public CallRecord call;
    public CallHistoryHandler fragment;
    public final ImageView iconView;
    public final TextView timeView;
    public final TextView nameView;
    public final ImageView actionButton;
    public final TextView dateView;
    public final TextView detailView;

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
