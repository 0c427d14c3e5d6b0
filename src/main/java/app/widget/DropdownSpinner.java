/*
 * AppCompat spinner that builds its own DropdownPopup, anchored to itself and made modal by that
 * popup's constructor, and exposes it through getInternalPopup.
 */
package app.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

/** Spinner whose drop-down is an app DropdownPopup. */
public class DropdownSpinner extends AppCompatSpinner {
    public final DropdownPopup popup;

    public DropdownSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        popup = new DropdownPopup(context, this);
    }

    public DropdownPopup getInternalPopup() {
        return popup;
    }
}
