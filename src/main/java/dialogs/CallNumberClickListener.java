package dialogs;

import android.view.View;

import com.lanralin.snapmobileandroid.fragments.tabs.details.CallHistoryDetailsFragment;

import org.linphone.LinphoneActivity;

import app.session.Contact;

/**
 * "Call" button of the call-history number dialog: the contact lacks the chosen number type, so
 * the record's own number is called instead and the dialog closes.
 */
public final class CallNumberClickListener implements View.OnClickListener {
    public final CallHistoryDetailsFragment fragment;
    public final int action;
    public final Contact contact;
    public final String number;

    public CallNumberClickListener(CallHistoryDetailsFragment fragment, int action, Contact contact, String number) {
        this.fragment = fragment;
        this.action = action;
        this.contact = contact;
        this.number = number;
    }

    @Override
    public void onClick(View view) {
        if (fragment.dialog != null) {
            fragment.dialog.dismiss();
        }
        if (fragment.sheet != null) {
            fragment.sheet.dismiss();
        }
        ((LinphoneActivity) fragment.requireActivity()).j0(number);
    }
}
