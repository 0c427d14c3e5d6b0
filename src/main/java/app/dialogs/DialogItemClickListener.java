/*
 * Forwards a row click from one of four list popups, chosen by kind: 0 is an alert dialog list, 1
 * a spinner popup, 2 a dialer bottom sheet, and any other value a call screen. host and dialog are
 * cast according to kind, so whoever creates the listener must pair the kind with matching
 * objects. For kind 2 and above, the clicked row's PhoneNumber is read from the adapter, and the
 * dialog is dismissed once the number has been used.
 */
package app.dialogs;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import app.listeners.LinphoneManager;
import app.session.PhoneNumber;
import com.lanralin.snapmobileandroid.fragments.DialerBottomSheetFragment;

import logging.Logger2;

import org.linphone.call.CallActivity;

import widget.SpinnerPopup;

public final class DialogItemClickListener implements AdapterView.OnItemClickListener {
    public final Object host;
    public final int kind;
    public final Object dialog;

    public DialogItemClickListener(Object obj, int i, Object obj2) {
        this.kind = i;
        this.host = obj;
        this.dialog = obj2;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int whichButton, long j) {
        String targetNumber;
        int i = this.kind;
        Object dialogObject = this.dialog;
        Object temp = this.host;
        switch (i) {
            case 0:
                AlertParams alertParams = (AlertParams) temp;
                AlertController alertController = (AlertController) dialogObject;
                // The client listener receives the dialog and the row position; single-choice
                // lists stay open after a pick, and all other lists close.
                alertParams.itemClickListener.onClick(alertController.dialog, whichButton);
                if (alertParams.singleChoice) {
                    return;
                }
                alertController.dialog.dismiss();
                return;
            case 1:
                SpinnerPopup spinnerPopup = (SpinnerPopup) temp;
                spinnerPopup.spinner.setSelection(whichButton);
                AdapterView adapterView2 = spinnerPopup.spinner;
                // The selection is always set, but performItemClick is called only when the
                // spinner has an item click listener.
                if (adapterView2.getOnItemClickListener() != null) {
                    adapterView2.performItemClick(view, whichButton, spinnerPopup.adapter.getItemId(whichButton));
                }
                spinnerPopup.dismiss();
                return;
            case 2:
                targetNumber = ((PhoneNumber) adapterView.getItemAtPosition(whichButton)).number;
                // During a call, the number goes into the address field and transfer options are
                // shown instead of dialing.
                if (DialerBottomSheetFragment.callInProgress) {
                    ((DialerBottomSheetFragment) temp).addressText.setNumber(targetNumber);
                    ((DialerBottomSheetFragment) temp).showTransferOptions();
                } else {
                    Logger2.log("Directly starting call with Linphone to ", targetNumber, "DialerBottomSheetFragment");
                    ((DialerBottomSheetFragment) temp).dialNumber(targetNumber);
                    DialerBottomSheetFragment.callInProgress = false;
                    ((DialerBottomSheetFragment) temp).closeDialer();
                }
                ((Dialog) dialogObject).dismiss();
                return;
            default:
                targetNumber = ((PhoneNumber) adapterView.getItemAtPosition(whichButton)).number;
                if (CallActivity.isTransferring) {
                    // A failed transfer is logged, and the dialog is still dismissed afterwards.
                    try {
                        ((CallActivity) temp).selectAssistedOrBlindTransfer(targetNumber);
                    } catch (Exception e) {
                        Logger2.log("CallActivity", "onItemClick selectAssistedOrBlindTransfer: " + e.getMessage());
                    }
                } else {
                    Logger2.log("CallActivity", "Directly starting call with Linphone to " + targetNumber);
                    // The same number is passed as both of startCall's first two arguments.
                    LinphoneManager.getInstance().startCall(targetNumber, targetNumber, false);
                }
                ((Dialog) dialogObject).dismiss();
                return;
        }
    }
}
