/*
 * Sends each query typed or submitted in the contact picker's search field to the filter of the
 * contact list's adapter, which it finds by id in the fragment's sheet. Submitting and typing take
 * the same path, so pressing search only applies the current text again.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import adapters.ContactsAdapter;

/**
 * Search field of the call-history contact picker: filters the list on show.
 */
public final class ContactSearchListener implements SearchView.OnQueryTextListener {
    public final CallHistoryDetailsFragment fragment;

    public ContactSearchListener(CallHistoryDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return onQueryTextChange(query);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Before the sheet exists it returns false, which leaves the event to the SearchView's own
        // handling.
        if (fragment.sheet == null) {
            return false;
        }
        RecyclerView list = fragment.sheet.findViewById(com.lanralin.snapmobileandroid.R.id.contact_list);
        // If the list shows another kind of adapter, nothing is filtered but the event still
        // counts as handled.
        if (list != null && list.getAdapter() instanceof ContactsAdapter) {
            ((ContactsAdapter) list.getAdapter()).getFilter().filter(newText);
        }
        return true;
    }
}
