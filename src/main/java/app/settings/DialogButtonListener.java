/*
 * Dialog button handler: action 0 dismisses the dialog, and any other action cancels it, which
 * also fires the dialog's cancel listener. The pressed button is ignored.
 */
package app.settings;

import android.content.DialogInterface;

public final class DialogButtonListener implements DialogInterface.OnClickListener {
    public final int action;

    public DialogButtonListener (int idx) {
        action = idx;
    }

    @Override
    public final void onClick (DialogInterface dialog, int which) {

        switch (action)
        {
            case 0:
                dialog.dismiss();
                break;
            default:
                dialog.cancel();
        }
    }
}
