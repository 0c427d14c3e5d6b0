/*
 * Deletes one contact, either from the device address book or through a backend request, and
 * receives that request's replies. run takes the details fragment from the holder and passes its
 * context and contact to the static deleteContact, with itself as the callback. The three
 * callbacks only log the outcome. ContactDetailsAction also calls deleteContact directly, with a
 * fresh instance as callback.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.ContactsContract;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.google.firebase.messaging.z_2;
import com.lanralin.snapmobileandroid.utilities.ErrorCallback;
import com.lanralin.snapmobileandroid.utilities.ResponseCallback;
import com.lanralin.snapmobileandroid.utilities.StringCallback;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

import java.util.HashMap;

import app.session.Contact;
import app.session.ContactCallEntry;
import app.session.PhoneContact;
import app.session.UserSession;

/**
 * Deletes the contact shown on the contact details screen (kind 0), run on its own thread after
 * the user confirmed. A device contact is removed from the phone's address book; a server contact
 * is deleted on the backend and dropped from the loaded contact list.
 */
public final class ContactDeleteAction implements Runnable, StringCallback, ErrorCallback, ResponseCallback {
    public final Object holder;
    public final int kind;

    public ContactDeleteAction(z_2 holder, int kind) {
        this.holder = holder;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // The holder's d field must hold a ContactDetailsFragment. The contact deleted is whatever
        // that fragment holds when this runs.
        ContactDetailsFragment fragment = (ContactDetailsFragment) ((z_2) holder).d;
        deleteContact(fragment.getContext(), fragment.contact, this);
    }

    /** Deletes one contact; replies of a backend delete go to the callback. */
    public static void deleteContact(Context context, Contact contact, ContactDeleteAction callback) {
        // A detached fragment gives a null context, and then nothing is deleted.
        if (context == null || contact == null) {
            return;
        }
        if (contact instanceof PhoneContact) {
            ContentResolver resolver = context.getContentResolver();
            try {
                // Every raw contact that belongs to the contact id is deleted; the row count is
                // only logged.
                int rows = resolver.delete(ContactsContract.RawContacts.CONTENT_URI,
                        ContactsContract.RawContacts.CONTACT_ID + " = ?", new String[]{String.valueOf(((PhoneContact) contact).id)});
                Log.i("ContactDeleteAction", "device contact rows deleted: " + rows);
            } catch (SecurityException e) {
                Log.w("ContactDeleteAction", "no permission to delete the device contact: " + e.getMessage());
                // Without write permission the contact stays in PhoneContact.contacts. Otherwise
                // it is removed even when no rows were deleted.
                return;
            }
            PhoneContact.contacts.remove(contact);
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("object", "contact");
        params.put("action", "delete");
        params.put("domain", UserSession.getDomain());
        params.put("user", UserSession.getUser());
        params.put("contact_id", contact.getId());
        // The callback receives the string, error and raw response replies. The local entry below
        // is removed without waiting for any of them.
        VolleyUtility.sendRequest(context, UserSession.instance.baseUrl, params, callback, callback, callback);
        // The removal runs while holding the callEntries lock, so it does not interleave with
        // other code synchronized on that list.
        synchronized (ContactCallEntry.callEntries) {
            ContactCallEntry.callEntries.remove(contact);
        }
    }

    @Override
    public final void onResult(int requestCode, Object extra, String str) {
        Log.i("ContactDeleteAction", "contact deleted: " + str);
    }

    @Override
    public final void onError(VolleyError volleyError, int requestCode, Object extra) {
        Log.w("ContactDeleteAction", "contact delete failed: " + (volleyError != null ? volleyError.getMessage() : ""));
    }

    @Override
    public final void onResponse(NetworkResponse networkResponse, int requestCode, Object extra) {
        // A null response is logged as status -1.
        Log.d("ContactDeleteAction", "contact delete status " + (networkResponse != null ? networkResponse.statusCode : -1));
    }
}
