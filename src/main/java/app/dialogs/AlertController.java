/*
 * Holds what DialogBuilder sets for one dialog: title, icon, message, list, custom view and up to
 * three buttons. The dialog reads these fields when it is created.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanralin.snapmobileandroid.R;

/**
 * The content of one BuiltAlertDialog as DialogBuilder sets it; the dialog shows it when created.
 */
public final class AlertController {
    public final BuiltAlertDialog dialog;
    public View customTitleView;
    public CharSequence title;
    public TextView titleView;
    public Drawable icon;
    public int iconId;
    public ImageView iconView;
    public CharSequence message;
    public TextView messageView;
    public final int listLayout = R.layout.dialog_builder_list;
    public final int singleChoiceItemLayout = android.R.layout.simple_list_item_single_choice;
    public final int listItemLayout = android.R.layout.simple_list_item_1;
    public ListAdapter adapter;
    /**
     * -1 means no list item is checked.
     */
    public int checkedItem = -1;
    public ListView listView;
    public View view;
    public int viewLayoutId;
    public boolean viewSpacingSet;
    /**
     * The slots are 0 for positive, 1 for negative and 2 for neutral, as setButton maps them.
     */
    final CharSequence[] buttonTexts = new CharSequence[3];
    final DialogInterface.OnClickListener[] buttonListeners = new DialogInterface.OnClickListener[3];

    public AlertController(BuiltAlertDialog dialog) {
        this.dialog = dialog;
    }

    /** which is DialogInterface.BUTTON_POSITIVE (-1), BUTTON_NEGATIVE (-2) or BUTTON_NEUTRAL (-3). */
    public void setButton(int which, CharSequence text, DialogInterface.OnClickListener listener) {
        // Button -1 maps to 0, -2 to 1 and -3 to 2. Any other value, such as 0, gives an index
        // outside 0 to 2 and throws. Setting the same button again overwrites its text and
        // listener.
        int index = -which - 1;
        if (index < 0 || index > 2) {
            throw new IllegalArgumentException("Button does not exist: " + which);
        }
        buttonTexts[index] = text;
        buttonListeners[index] = listener;
    }
}
