package com.lanralin.snapmobileandroid.objects;

import app.session.Contact;

import java.util.Comparator;
import java.util.Locale;

/**
 * Orders contacts by a key: 1 by name (first name, then last name; a contact without a name by
 * its number), 5 by number, 6 favorites first; any other key by display name. asc false reverses.
 */
public final class ContactComparator implements Comparator<Object> {
    public final int key;
    public final boolean ascending;

    public ContactComparator(int key, boolean ascending) {
        this.key = key;
        this.ascending = ascending;
    }

    @Override
    public int compare(Object first, Object second) {
        int result = compareContacts((Contact) first, (Contact) second);
        return ascending ? result : -result;
    }

    private int compareContacts(Contact a, Contact b) {
        switch (key) {
            case 1:
                return text(a.getFullName().isEmpty() ? a.getNumber() : a.getFullName())
                        .compareTo(text(b.getFullName().isEmpty() ? b.getNumber() : b.getFullName()));
            case 5:
                return text(Contact.normalizeNumber(a.getNumber())).compareTo(text(Contact.normalizeNumber(b.getNumber())));
            case 6:
                return Boolean.compare(b.isFavorite, a.isFavorite);
            default:
                return text(a.getDisplayName(null)).compareTo(text(b.getDisplayName(null)));
        }
    }

    private static String text(String value) {
        return value == null ? "" : value.toLowerCase(Locale.getDefault());
    }
}
