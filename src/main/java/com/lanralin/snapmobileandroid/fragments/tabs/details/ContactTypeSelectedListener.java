/*
 * Swaps the adapter of the picker's RecyclerView when the contact-type spinner changes, choosing
 * among the four adapters the fragment holds. It then titles the header with the chosen spinner
 * item and makes the toolbar layout visible. In a queue-only session every selection falls back to
 * the user's contacts adapter, as a cleared selection always does.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import android.view.View;
import android.widget.AdapterView;

import androidx.recyclerview.widget.RecyclerView;

import app.session.UserSession;

/**
 * Spinner of the call-history contact picker: picks which contacts are listed (0 the user's
 * contacts, 1 the other domain users, 2 the device contacts, 3 all of them). The search bar hides
 * while the device contacts show.
 */
public final class ContactTypeSelectedListener implements AdapterView.OnItemSelectedListener {
    public final CallHistoryDetailsFragment fragment;
    public final RecyclerView recyclerView;
    public final View toolbarLayout;

    public ContactTypeSelectedListener(CallHistoryDetailsFragment fragment, RecyclerView recyclerView, View toolbarLayout) {
        this.fragment = fragment;
        this.recyclerView = recyclerView;
        this.toolbarLayout = toolbarLayout;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // This check returns before the header and toolbar steps, so in queue-only mode the header
        // text and toolbar visibility stay as they were.
        if (UserSession.instance != null && UserSession.instance.queueOnly) {
            recyclerView.setAdapter(fragment.adapterContacts);
            return;
        }
        switch (position) {
            case 0:
                recyclerView.setAdapter(fragment.adapterContacts);
                break;
            case 1:
                recyclerView.setAdapter(fragment.adapterSecond);
                break;
            case 2:
                recyclerView.setAdapter(fragment.adapterPhones);
                break;
            // Position 3, and any higher position, lands here and gets the combined adapter.
            default:
                recyclerView.setAdapter(fragment.adapter);
                break;
        }
        // String.valueOf would print a null item as the text "null", so the previous header is
        // kept instead.
        if (fragment.headerView != null && parent.getItemAtPosition(position) != null) {
            fragment.headerView.setText(String.valueOf(parent.getItemAtPosition(position)));
        }
        toolbarLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // A cleared selection goes back to the user's contacts, as position 0 does, but the header
        // and toolbar are left untouched.
        recyclerView.setAdapter(fragment.adapterContacts);
    }
}
