package listeners;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanralin.snapmobileandroid.fragments.DialerBottomSheetFragment;

import app.listeners.LinphoneManager;
import logging.Logger2;

import org.linphone.LinphoneActivity;
import org.linphone.call.CallActivity;
import org.linphone.core.Address;
import org.linphone.core.Call;
import org.linphone.core.Core;

/**
 * Buttons of the dialer sheet: 0 close, 1 assisted transfer and 2 blind transfer of the current
 * call to the typed number, 3 add the typed number as a contact (no call up), 4 back to the calls
 * (a call is up), 5 call key while a call screen is up (offers the transfer), 6 show or hide the
 * dialpad over the contact list.
 */
public final class DialerClickAction implements View.OnClickListener {
    public final DialerBottomSheetFragment fragment;
    public final int kind;

    public DialerClickAction(DialerBottomSheetFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                fragment.dismiss();
                return;
            case 1:
            case 2:
                transfer(kind == 1);
                return;
            case 3: {
                Bundle args = new Bundle();
                args.putString("number", fragment.addressText.getUnformattedNumber());
                LinphoneActivity activity = LinphoneActivity.instance;
                fragment.dismiss();
                if (activity != null) {
                    activity.getNavController().navigate(com.lanralin.snapmobileandroid.R.id.addContactFragment, args);
                }
                return;
            }
            case 4: {
                Intent intent = new Intent(fragment.requireContext(), CallActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                fragment.startActivity(intent);
                fragment.dismiss();
                return;
            }
            case 5:
                if (!fragment.addressText.getUnformattedNumber().isEmpty()) {
                    fragment.showTransferOptions();
                }
                return;
            default:
                if (fragment.dialpadView != null) {
                    fragment.dialpadView.setVisibility(fragment.dialpadView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
        }
    }

    /**
     * Blind: the current call is handed to the number. Assisted: the current call is held and the
     * number is called; the call screen finishes the transfer once it answers.
     */
    private void transfer(boolean assisted) {
        String number = fragment.addressText.getUnformattedNumber();
        Core core = LinphoneManager.getCoreOrNull();
        if (fragment.transferDialog != null) {
            fragment.transferDialog.dismiss();
        }
        if (core == null || number.isEmpty() || core.getCurrentCall() == null) {
            return;
        }
        Call current = core.getCurrentCall();
        Address target = core.interpretUrl(number);
        if (target == null) {
            Logger2.logError("DialerBottomSheetFragment", "cannot transfer to " + number);
            return;
        }
        if (assisted) {
            CallActivity.isTransferring = true;
            current.pause();
            core.inviteAddress(target);
        } else {
            current.transferTo(target);
        }
        fragment.addressText.reset();
        fragment.dismiss();
    }
}
