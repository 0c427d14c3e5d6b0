package chat;

import android.view.View;

import app.session.Contact;

import com.google.android.material.chip.Chip;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.tabs.details.NewChatFragment;

/**
 * Close icon of a recipient chip in the new-chat sheet (kind 9): the chip goes, and the contact
 * and its number leave the chosen recipients.
 */
public final class ChipCloseListener implements View.OnClickListener {
    public final NewChatFragment fragment;
    public final Chip chip;
    public final Contact contact;
    public final int kind;

    public ChipCloseListener(NewChatFragment fragment, Chip chip, Contact contact, int kind) {
        this.fragment = fragment;
        this.chip = chip;
        this.contact = contact;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        fragment.chipGroup.removeView(chip);
        fragment.selectedContacts.remove(contact);
        if (contact.getNumber() != null) {
            fragment.selectedNumbers.remove(NewChatFragment.normalizePhoneNumber(contact.getNumber()));
        }
        if (fragment.selectedContacts.isEmpty()) {
            fragment.serverContactSelected = false;
            fragment.recipientCountText.setText(R.string.new_chat_to);
        }
    }
}
