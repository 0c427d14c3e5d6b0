/*
 * Holds the content a dialog builder gathers before the dialog is made: plain public fields filled
 * in one by one and then read when the dialog is built.
 */
package app.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;

/**
 * What a DialogBuilder collects for its dialog: texts, buttons, list, custom view and listeners.
 */
public final class AlertParams {
    public final Context context;
    public final LayoutInflater inflater;
    public CharSequence title;
    public Drawable icon;
    public View customTitleView;
    public CharSequence message;
    public CharSequence positiveText;
    public DialogInterface.OnClickListener positiveListener;
    public CharSequence negativeText;
    public DialogInterface.OnClickListener negativeListener;
    public CharSequence neutralText;
    public DialogInterface.OnClickListener neutralListener;
    public CharSequence[] items;
    public ListAdapter adapter;
    public boolean singleChoice;
    /**
     * -1 means no row of a single-choice list is checked.
     */
    public int checkedItem = -1;
    public DialogInterface.OnClickListener itemClickListener;
    public View view;
    /**
     * Dialogs can be cancelled unless this is cleared.
     */
    public boolean cancelable = true;
    public DialogInterface.OnDismissListener onDismissListener;
    public DialogInterface.OnKeyListener onKeyListener;

    public AlertParams(Context context) {
        this.context = context;
        // The inflater comes from the same context, so views inflated through it use that
        // context's theme.
        this.inflater = LayoutInflater.from(context);
    }
}
