/*
 * Runs the action bound to one row of the call-history details screen. It reads the record the
 * fragment keeps in a static field on every click, so a click with no record does nothing. Calling
 * back, creating a contact and opening a conversation go through the hosting LinphoneActivity and
 * its navigation controller, while the picker belongs to the fragment. Deletion asks in a dialog,
 * deletes on a background thread and reports to the parent fragment manager under the key
 * contactDeleted.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.objects.ChatSession;

import org.linphone.LinphoneActivity;

import app.session.CallRecord;
import app.session.Contact;
import logging.Logger2;

/**
 * Action rows of the call-history details: 2 call back, 3 create a contact with the number,
 * 4 add the number to an existing contact (contact picker), 5 converse (open the conversation with
 * the number), 0 delete the caller's contact (after confirmation).
 */
public final class DetailsClickListener implements View.OnClickListener {
    public final CallHistoryDetailsFragment fragment;
    public final int code;

    public DetailsClickListener(CallHistoryDetailsFragment fragment, int code) {
        this.fragment = fragment;
        this.code = code;
    }

    @Override
    public void onClick(View view) {
        CallRecord record = CallHistoryDetailsFragment.callRecord;
        if (record == null) {
            return;
        }
        // requireActivity throws when the fragment is not attached, and the cast needs
        // LinphoneActivity as the host.
        LinphoneActivity activity = (LinphoneActivity) fragment.requireActivity();
        switch (code) {
            case 2:
                Logger2.log("CHDetailsFragment", "Calling back " + record.number);
                activity.j0(record.number);
                break;
            // The add-contact destination gets the caller's number in its arguments bundle under
            // the key "number".
            case 3: {
                Bundle args = new Bundle();
                args.putString("number", record.number);
                activity.getNavController().navigate(R.id.addContactFragment, args);
                break;
            }
            case 4:
                fragment.showContactPicker();
                break;
            case 5:
                activity.openConversation(record.number, null, ChatSession.getSessionIdForNumber(record.number));
                break;
            // Every code other than 2 to 5 lands here, not only 0.
            default:
                confirmDelete(record.contact);
                break;
        }
    }

    /** Asks before deleting the caller's contact; the screen then closes (result contactDeleted). */
    private void confirmDelete(final Contact contact) {
        // A record with no linked contact has nothing to delete, so no dialog appears.
        if (contact == null) {
            return;
        }
        final Dialog dialog = new Dialog(fragment.requireContext());
        dialog.setContentView(R.layout.dialog_base);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        ((TextView) dialog.findViewById(R.id.title)).setText(R.string.dialog_delete_contact_title);
        ((TextView) dialog.findViewById(R.id.message)).setText(R.string.dialog_delete_contact_msg);
        TextView deleteButton = dialog.findViewById(R.id.dialog_delete_button);
        deleteButton.setText(R.string.dialog_base_delete);
        deleteButton.setOnClickListener(v -> {
            // The application context is taken before the thread starts, so the background delete
            // does not depend on the fragment still being attached.
            final android.content.Context context = fragment.requireContext().getApplicationContext();
            // Nothing waits for the delete: the dialog closes and the result is posted at once,
            // possibly before the deletion has finished.
            new Thread(() -> ContactDeleteAction.deleteContact(context, contact, new ContactDeleteAction(null, 0))).start();
            dialog.dismiss();
            Bundle result = new Bundle();
            result.putBoolean("contactDeleted", true);
            // Listeners registered on the parent fragment manager for the request key
            // contactDeleted receive this bundle.
            fragment.getParentFragmentManager().setFragmentResult("contactDeleted", result);
        });
        dialog.findViewById(R.id.dialog_cancel_button).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }
}
