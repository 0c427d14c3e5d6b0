package handlers;

import android.view.View;

/**
 * An action performed on a view (e.g. an accessibility action); true when it was handled.
 */
public interface ViewClickHandler {
    boolean onClick(View view);
}
