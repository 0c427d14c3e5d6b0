package widget;

import android.content.Context;
import android.widget.ListAdapter;
import android.widget.Spinner;

import androidx.appcompat.widget.ListPopupWindow;

import app.dialogs.DialogItemClickListener;

/**
 * The drop-down list of a spinner: a pick selects the item in the spinner and closes the list.
 */
public class SpinnerPopup extends ListPopupWindow {
    public final Spinner spinner;
    public ListAdapter adapter;

    public SpinnerPopup(Context context, Spinner spinner) {
        super(context);
        this.spinner = spinner;
        setAnchorView(spinner);
        setModal(true);
        setOnItemClickListener(new DialogItemClickListener(this, 1, null));
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        this.adapter = adapter;
    }
}
