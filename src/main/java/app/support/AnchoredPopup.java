/*
 * Wraps a PopupListWindow with the view it hangs from; isShowing and dismiss pass straight to the
 * window. The anchor can be reassigned, the window cannot.
 */
package app.support;

import android.view.View;

import app.widget.PopupListWindow;

/** A popup list tied to an anchor view. */
public final class AnchoredPopup {
    public final PopupListWindow popupWindow;
    public View anchorView;

    public AnchoredPopup(PopupListWindow popupWindow, View anchorView) {
        this.popupWindow = popupWindow;
        this.anchorView = anchorView;
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
