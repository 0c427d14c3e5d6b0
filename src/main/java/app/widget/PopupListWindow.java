package app.widget;

import android.content.Context;

import androidx.appcompat.widget.ListPopupWindow;

/** List popup whose modal flag can be read as a field. */
public class PopupListWindow extends ListPopupWindow {
    public boolean modal;

    public PopupListWindow(Context context) {
        super(context);
    }

    @Override
    public void setModal(boolean modal) {
        super.setModal(modal);
        this.modal = modal;
    }
}
