/*
 * Handles the buttons of the contact-search dialog opened from voicemail details;
 * VoicemailDetailsClickListener creates it with actionId 0 for the positive button and 1 for the
 * negative one. Only a non-zero actionId does work: it clears the contact filter and refreshes the
 * voicemail list.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import android.content.DialogInterface;

import app.calls.VoicemailFragment;

public final class ContactSearchDialogListener implements DialogInterface.OnClickListener {
    public final int actionId;
    public final VoicemailDetailsClickListener owner;

    public ContactSearchDialogListener(VoicemailDetailsClickListener voicemailDetailsClickListener, int i) {
        this.actionId = i;
        this.owner = voicemailDetailsClickListener;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.actionId) {
            case 0:
                break;
            default:
                VoicemailDetailsFragment voicemailDetailsFragment = this.owner.fragment;
                voicemailDetailsFragment.contactAdapter.getFilter().filter("");
                VoicemailFragment instance = VoicemailFragment.getInstance();
                // getInstance can return null, so the refresh is skipped when no list fragment
                // exists.
                if (instance != null) {
                    instance.refreshState();
                }
                break;
        }
    }
}
