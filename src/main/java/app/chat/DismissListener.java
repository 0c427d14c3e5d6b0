package app.chat;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import com.lanralin.snapmobileandroid.fragments.tabs.details.CallHistoryDetailsFragment;

import logging.Logger2;

/**
 * Dismiss callbacks, picked by kind. Built as (kind, owner) it is a sheet's OnDismissListener:
 * 0 bubble media preview, 1 contact picker of the call details, 2 media sheet of a conversation.
 * Built as (dialog, kind) it is the click listener of a dialog's cancel button: it closes that
 * dialog.
 */
public final class DismissListener implements DialogInterface.OnDismissListener, View.OnClickListener {
    public final int kind;
    public final Object owner;

    public DismissListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    public DismissListener(Dialog dialog, int kind) {
        this.kind = kind;
        this.owner = dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        switch (kind) {
            case 1:
                // The picker is gone: no sheet is held any more.
                ((CallHistoryDetailsFragment) owner).sheet = null;
                break;
            default:
                Logger2.log("DismissListener", "Sheet " + kind + " dismissed");
                break;
        }
    }

    @Override
    public void onClick(View view) {
        ((Dialog) owner).dismiss();
    }
}
