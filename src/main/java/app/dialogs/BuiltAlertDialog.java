/*
 * Builds an AlertDialog whose content waits in an AlertController until onCreate. There it is
 * copied into the dialog through the standard setters, just before the superclass creates the
 * layout. The theme is chosen once, in the constructor, from the given id or from the context
 * theme.
 */
package app.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;

import androidx.appcompat.app.AlertDialog;

/**
 * An AlertDialog built by DialogBuilder: the content in its controller is applied when the dialog
 * is created.
 */
public class BuiltAlertDialog extends AlertDialog {
    public final AlertController controller;

    public BuiltAlertDialog(Context context, int themeResId) {
        super(context, resolveTheme(context, themeResId));
        // The controller receives this dialog; its fields are read in onCreate.
        controller = new AlertController(this);
    }

    /** The dialog theme: the given one, or the context theme's alertDialogTheme when 0. */
    public static int resolveTheme(Context context, int themeResId) {
        // An id whose top byte is nonzero counts as a theme resource and is kept. For 0 the top
        // byte is 0, so the alertDialogTheme attribute is looked up instead.
        if (((themeResId >>> 24) & 0xff) >= 1) {
            return themeResId;
        }
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(androidx.appcompat.R.attr.alertDialogTheme, value, true);
        return value.resourceId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AlertController c = controller;
        if (c.customTitleView != null) {
            setCustomTitle(c.customTitleView);
        } else {
            if (c.title != null) {
                setTitle(c.title);
            }
            if (c.icon != null) {
                setIcon(c.icon);
            } else if (c.iconId != 0) {
                setIcon(c.iconId);
            }
        }
        if (c.message != null) {
            setMessage(c.message);
        }
        for (int i = 0; i < 3; i++) {
            if (c.buttonTexts[i] != null) {
                // Index 0, 1 and 2 become -1, -2 and -3, the BUTTON_POSITIVE, BUTTON_NEGATIVE and
                // BUTTON_NEUTRAL constants; a button with no text is not added.
                setButton(-i - 1, c.buttonTexts[i], c.buttonListeners[i]);
            }
        }
        // One content wins: the list, else a given view, else a layout id to inflate.
        if (c.listView != null) {
            c.listView.setAdapter(c.adapter);
            if (c.checkedItem > -1) {
                c.listView.setItemChecked(c.checkedItem, true);
                c.listView.setSelection(c.checkedItem);
            }
            setView(c.listView);
        } else if (c.view != null) {
            setView(c.view);
        } else if (c.viewLayoutId != 0) {
            setView(getLayoutInflater().inflate(c.viewLayoutId, null));
        }
        // The content must be set before this call, as the superclass builds the dialog's layout
        // from it here.
        super.onCreate(savedInstanceState);
    }
}
