package com.lanralin.snapmobileandroid.fragments.tabs.details;

import android.content.Context;

import app.session.Contact;

/**
 * A conversation participant with no stored contact: only its number (address) is known.
 */
public final class NumberOnlyContact extends Contact {
    private static final long serialVersionUID = 1L;

    public NumberOnlyContact() {
    }

    @Override
    public String getNumber() {
        return address;
    }

    @Override
    public String getPhoneNumber() {
        return address;
    }

    @Override
    public String getDisplayName(Context context) {
        return address;
    }
}
