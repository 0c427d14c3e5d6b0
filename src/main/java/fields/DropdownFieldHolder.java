package fields;

import android.view.View;
import android.widget.AutoCompleteTextView;

/** A dropdown text field: its text view and its end (dropdown) icon. */
public final class DropdownFieldHolder {
    public AutoCompleteTextView editText;
    public View endIconView;
}
