package listeners;

import com.lanralin.snapmobileandroid.fragments.DialerBottomSheetFragment;
import com.lanralin.snapmobileandroid.objects.ContactSelectListener;

import app.session.Contact;

/** A contact picked in the dialer's list (kind 0 after a resume, 1 from the first build) is dialled. */
public final class DialerContactListener implements ContactSelectListener {
    public final DialerBottomSheetFragment fragment;
    public final int kind;

    public DialerContactListener(DialerBottomSheetFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onContactSelected(Contact contact) {
        if (contact != null) {
            fragment.dialContact(contact);
        }
    }
}
