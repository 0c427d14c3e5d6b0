package com.lanralin.snapmobileandroid.objects;

import app.session.Contact;

/** Told when the user picks a contact from a contact list. */
public interface ContactSelectListener {
    void onContactSelected(Contact contact);
}
