/*
 * Reacts to LiveData changes for one of two screens, chosen by kind. The owner is cast to either
 * the participants dialog or the contact details fragment, and the new value is stored on that
 * fragment before its view is updated.
 */
package com.lanralin.snapmobileandroid.fragments;

import androidx.lifecycle.Observer;

import java.util.ArrayList;
import java.util.List;

import app.session.Contact;

import com.lanralin.snapmobileandroid.fragments.ViewParticipantsFragment;
import com.lanralin.snapmobileandroid.fragments.tabs.details.ContactDetailsFragment;

/**
 * LiveData observer bound in onViewCreated. Kinds: 0 participant list and 1 loading state of the
 * participants dialog, 2 the contact shown on the contact details screen.
 */
public final class ViewCreatedObserver implements Observer<Object> {
    public final Object owner;
    public final int kind;

    public ViewCreatedObserver(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void onChanged(Object value) {
        switch (kind) {
            case 0: {
                ViewParticipantsFragment fragment = (ViewParticipantsFragment) owner;
                // Non-list values, null included, are ignored and the previous list stays. A list
                // is copied before it is stored. If the adapter is not built yet, only the field
                // is set, and a later loading-finished update can show it.
                if (value instanceof List) {
                    fragment.participants = new ArrayList((List) value);
                    if (fragment.participantsAdapter != null) {
                        fragment.participantsAdapter.setItems(fragment.participants);
                    }
                }
                break;
            }
            case 1: {
                // Loading finished: the rows are redrawn with whatever the list holds now.
                ViewParticipantsFragment fragment = (ViewParticipantsFragment) owner;
                if (Boolean.FALSE.equals(value) && fragment.participantsAdapter != null) {
                    fragment.participantsAdapter.setItems(fragment.participants);
                }
                break;
            }
            case 2: {
                ContactDetailsFragment fragment = (ContactDetailsFragment) owner;
                // The contact is stored even while the fragment is detached. The action bar is
                // redrawn only when an activity is attached.
                if (value instanceof Contact) {
                    fragment.contact = (Contact) value;
                    if (fragment.getActivity() != null) {
                        fragment.refreshActionBar();
                    }
                }
                break;
            }
            default:
                break;
        }
    }
}
