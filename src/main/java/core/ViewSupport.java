package core;

import android.view.View;

import java.util.WeakHashMap;

/**
 * Per-view state of the layout helpers, keyed weakly by view so that entries go with their views.
 * The flow layout and the keyboard task read it before they work on a view.
 */
public final class ViewSupport {
    public static final WeakHashMap<View, Object> viewMap = new WeakHashMap<>();

    private ViewSupport() {
    }
}
