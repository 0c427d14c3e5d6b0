package app.support;

import android.view.View;

import java.util.ArrayList;

/** A cascading menu: the levels shown (first the root), the view it is anchored to. */
public final class ChoiceAdapter {
    public final ArrayList<AlertParams> shownMenus = new ArrayList<>();
    public View anchorView;
    /** While set, closing a level closes it without animation. */
    public boolean closeImmediately;

    public boolean isShowing() {
        return !shownMenus.isEmpty() && shownMenus.get(0).window.isShowing();
    }

    public void dismiss() {
        for (int i = shownMenus.size() - 1; i >= 0; i--) {
            AlertParams level = shownMenus.get(i);
            if (level.window.isShowing()) {
                level.window.dismiss();
            }
        }
        shownMenus.clear();
    }
}
