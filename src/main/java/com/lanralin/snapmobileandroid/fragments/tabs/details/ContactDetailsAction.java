package com.lanralin.snapmobileandroid.fragments.tabs.details;

import com.google.gson.internal.e_2;

/**
 * Delete action of the contact details bottom sheet (kind 0), run on its own thread: the contact
 * of the details screen held by the bound row's click holder is deleted.
 */
public final class ContactDetailsAction implements Runnable {
    public final e_2 holder;
    public final int kind;

    public ContactDetailsAction(e_2 holder, int kind) {
        this.holder = holder;
        this.kind = kind;
    }

    @Override
    public final void run() {
        Object screen = holder.d instanceof ContactDetailsFragment ? holder.d : holder.b;
        if (screen instanceof ContactDetailsFragment) {
            ContactDetailsFragment fragment = (ContactDetailsFragment) screen;
            ContactDeleteAction.deleteContact(fragment.getContext(), fragment.contact, new ContactDeleteAction(null, kind));
        }
    }
}
