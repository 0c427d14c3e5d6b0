/*
 * Observes a map and updates a NewChatFragment's contact list from it. Mode 0 treats the map as
 * id-to-value updates. For each key with a non-null value, it finds the matching ContactCallEntry
 * in the adapter's contacts and, if that row is on screen, rebinds only that row. Any other mode
 * ignores the map's contents and asks the adapter to refresh.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import adapters.ContactsAdapter;

import bindings.ContactBinding;

import adapters.ContactViewHolder;

import androidx.lifecycle.Observer;

import app.session.Contact;
import app.session.ContactCallEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class ContactMapObserver implements Observer {

    public final int mode;
    public final NewChatFragment fragment;

    public ContactMapObserver(NewChatFragment fragment, int i) {
        this.mode = i;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object object) {

        int index;
        Set<String> set;

        switch (mode) {
            case 0:
                HashMap<String, String> map = (HashMap) object;
                set = map.keySet();

                for (String id : set) {
                    String value = map.get(id);
                    // The adapter's list is copied into a new ArrayList before scanning.
                    ArrayList contacts = new ArrayList(fragment.adapter.dataHolder.contacts);
                    index = -1;

                    for (int i = 0; i < contacts.size(); i++) {
                        Contact entry = (Contact) contacts.get(i);

                        if (entry instanceof ContactCallEntry) {
                            // Later matches overwrite index, so with duplicate ids the last one
                            // wins. A null value leaves index at -1 and nothing is rebound.
                            if (value != null && entry.getId().equals(id)) {
                                index = i;
                            }
                        }
                    }

                    if (index != -1 && fragment.contactsList != null) {
                        ContactViewHolder holder = (ContactViewHolder) fragment.contactsList.findViewHolderForAdapterPosition(index);

                        // findViewHolderForAdapterPosition returns null for rows that are not
                        // currently laid out, and those rows are skipped here.
                        if (holder != null) {
                            Contact entry = (Contact) contacts.get(index);
                            ContactBinding binding = holder.binding;
                            binding.setContact(entry);
                            binding.refresh();
                        }
                    }
                }

                break;
            default:

                Map<String, String> map0 = (Map) object;
                ContactsAdapter adapter = fragment.adapter;

                if (adapter != null) {
                    adapter.notifyChanged();
                }

                break;
        }
    }
}
