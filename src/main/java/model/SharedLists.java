package model;

import app.session.PhoneNumber;

import java.util.ArrayList;

/**
 * Lists the tabs share. entries is the list of the user's SMS numbers (the same list object as
 * PhoneNumber.numbers), so the conversation tab is titled for chat and SMS once there is one.
 */
public final class SharedLists {
    public static final ArrayList<PhoneNumber> entries = PhoneNumber.numbers;

    private SharedLists() {
    }
}
