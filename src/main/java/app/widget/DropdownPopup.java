package app.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.ListView;

/**
 * Drop-down list of a DropdownSpinner, anchored to the spinner: its width follows the anchor and
 * its text direction and alignment follow the spinner's.
 */
public class DropdownPopup extends PopupListWindow {
    public final View anchor;
    public final Rect visibleRect = new Rect();

    public DropdownPopup(Context context, View anchor) {
        super(context);
        this.anchor = anchor;
        setAnchorView(anchor);
        setModal(true);
    }

    /** Makes the list as wide as its anchor. */
    public void computeContentWidth() {
        setContentWidth(anchor.getWidth());
    }

    public void show(int textDirection, int textAlignment) {
        computeContentWidth();
        show();
        ListView list = getListView();
        if (list != null) {
            list.setTextDirection(textDirection);
            list.setTextAlignment(textAlignment);
        }
    }
}
