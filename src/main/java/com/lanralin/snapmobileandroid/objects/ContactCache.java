/*
 * Keeps a number-to-contact map whose methods all lock the instance, so threads can share one
 * cache; numbers match only as exact strings, and a null number is never stored and never found.
 */
package com.lanralin.snapmobileandroid.objects;

import app.session.Contact;

import java.util.HashMap;

/** Number to contact index, keyed by the number as given. */
public final class ContactCache {
    private final HashMap<String, Contact> byNumber = new HashMap<>();

    public ContactCache() {
    }

    public synchronized boolean contains(String number) {
        return number != null && byNumber.containsKey(number);
    }

    public synchronized void insert(String number, Contact contact) {
        if (number != null) {
            // A repeated number replaces the earlier contact; a null contact still makes contains
            // true while get returns null.
            byNumber.put(number, contact);
        }
    }

    public synchronized void put(String number, Object contact) {
        // A value that is not a Contact throws ClassCastException here.
        insert(number, (Contact) contact);
    }

    public synchronized Contact get(String number) {
        return number == null ? null : byNumber.get(number);
    }

    public synchronized int size() {
        return byNumber.size();
    }

    public synchronized void clear() {
        byNumber.clear();
    }
}
