package com.lanralin.snapmobileandroid.utilities;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import app.session.Contact;
import app.session.ContactCallEntry;
import app.session.PhoneContact;
import app.session.UserSession;
import device.DeviceInfoProvider;
import logging.Logger2;

import java.util.ArrayList;

/**
 * Finds the contact of a number among the server contacts and the device contacts; numbers are
 * compared by their digits (a SIP address by its user part).
 */
public final class ContactLookup {
    private ContactLookup() {
    }

    /** The contact with this number, server contacts first; null when none has it. */
    public static Contact findContact(String number) {
        if (number == null || number.isEmpty()) {
            return null;
        }
        String user = Contact.numberFromAddress(number);
        Contact cached = ContactCallEntry.cache.get(user);
        if (cached != null) {
            return cached;
        }
        Object byUser = ContactCallEntry.entryMap.get(user);
        if (byUser instanceof Contact) {
            return (Contact) byUser;
        }
        for (Object entry : new ArrayList<>(ContactCallEntry.callEntries)) {
            if (entry instanceof Contact && ((Contact) entry).hasNumber(user)) {
                return (Contact) entry;
            }
        }
        Contact device = PhoneContact.phoneNumberTree.get(user);
        if (device != null) {
            return device;
        }
        for (Object entry : new ArrayList<>(PhoneContact.contacts)) {
            if (entry instanceof Contact && ((Contact) entry).hasNumber(user)) {
                return (Contact) entry;
            }
        }
        return null;
    }

    /** Id of the device contact with this number (or, failing that, this name); -1 when none. */
    public static long findContactId(Context context, String number, String name) {
        if (context == null) {
            return -1;
        }
        try {
            if (number != null && !number.isEmpty()) {
                Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
                try (Cursor cursor = context.getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup._ID}, null, null, null)) {
                    if (cursor != null && cursor.moveToFirst()) {
                        return cursor.getLong(0);
                    }
                }
            }
            if (name != null && !name.isEmpty()) {
                try (Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                        new String[]{ContactsContract.Contacts._ID}, ContactsContract.Contacts.DISPLAY_NAME + " = ?",
                        new String[]{name}, null)) {
                    if (cursor != null && cursor.moveToFirst()) {
                        return cursor.getLong(0);
                    }
                }
            }
        } catch (SecurityException e) {
            Logger2.logError("ContactLookup", "no permission to read contacts");
        }
        return -1;
    }

    /** First word of a full name. */
    public static String getFirstName(String name) {
        if (name == null) {
            return "";
        }
        String trimmed = name.trim();
        int space = trimmed.indexOf(' ');
        return space < 0 ? trimmed : trimmed.substring(0, space);
    }

    /** Last word of a full name (the whole name when it is one word). */
    public static String getLastName(String name) {
        if (name == null) {
            return "";
        }
        String trimmed = name.trim();
        int space = trimmed.lastIndexOf(' ');
        return space < 0 ? trimmed : trimmed.substring(space + 1);
    }

    /** Reloads the server contacts of the session. */
    public static void refresh(Context context) {
        if (context == null || UserSession.instance == null) {
            return;
        }
        ContactCallEntry.getInstance().refreshContacts(context.getApplicationContext(), DeviceInfoProvider.deviceId);
    }
}
