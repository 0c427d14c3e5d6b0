/*
 * LiveData observer for VoicemailDetailsFragment whose handling depends on sourceType. Mode 0
 * receives a map from contact id to avatar URL and, when the fragment's contact is a call entry
 * with a matching id and a non-null URL, stores the URL and redraws the contact image. Any other
 * mode receives a map keyed by contact id and shows the avatar only when the call-entry contact's
 * id is a key.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import androidx.lifecycle.Observer;

import java.util.HashMap;
import java.util.Map;

import app.session.Contact;
import app.session.ContactCallEntry;

public final class VoicemailDetailsObserver implements Observer {
    public final int sourceType;

    public final VoicemailDetailsFragment fragment;

    public VoicemailDetailsObserver(VoicemailDetailsFragment fragment, int sourceType) {
        this.sourceType = sourceType;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object o) {
        VoicemailDetailsFragment fragment;
        switch (this.sourceType) {
            case 0:
                HashMap<String, String> response = (HashMap)o;
                for (String contactId : response.keySet()) {
                    String avatarUrl = response.get(contactId);
                    fragment = this.fragment;
                    if (fragment.contact instanceof ContactCallEntry && fragment.contact.getId().equals(contactId) && avatarUrl != null) {
                        ((ContactCallEntry) fragment.contact).setAvatarUrl(avatarUrl);
                        fragment.contactImage.setImageResource(fragment.contact.getIconResource());
                    }
                }
                return;
            default:
                Map<String, String> result = (Map)o;
                fragment = this.fragment;
                // Skipped until both the avatar view and the contact exist, so an early update
                // changes nothing.
                if (fragment.primaryAvatar != null && fragment.contact != null) {
                    Contact contact = fragment.contact;
                    if (contact instanceof ContactCallEntry)
                        fragment.setAvatarVisible(result.containsKey(contact.getId()));
                }
                return;
        }
    }
}
