package com.lanralin.snapmobileandroid.fragments.tabs.details;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;

import com.lanralin.snapmobileandroid.R;

import java.util.HashMap;

import app.session.Contact;

/**
 * The add-contact form opened for an existing contact: from the contact's details (edit, argument
 * "contact") or from a call's details (add the call's number to a contact: "contact",
 * "number_type" and "number"). The fields start with the contact's values and the save updates
 * that contact. number_type tells where the call's number goes: 1 work, 2 home, 3 mobile.
 */
public final class ContactForm {
    private ContactForm() {
    }

    /** The contact being edited, or null for a new contact. */
    public static Contact contact(AddContactFragment fragment) {
        Bundle args = fragment.getArguments();
        Object contact = args == null ? null : args.getSerializable("contact");
        return contact instanceof Contact ? (Contact) contact : null;
    }

    private static int numberType(AddContactFragment fragment) {
        Bundle args = fragment.getArguments();
        return args == null ? 0 : args.getInt("number_type", 0);
    }

    /** Fills the form with the contact's values; a call's number stays in the number field. */
    public static void fill(AddContactFragment fragment) {
        Contact contact = contact(fragment);
        if (contact == null) {
            return;
        }
        fragment.firstNameField.setText(contact.getFirstName());
        fragment.lastNameField.setText(contact.getLastName());
        fragment.emailField.setText(contact.getEmail());
        int type = numberType(fragment);
        if (fragment.number == null || fragment.number.isEmpty()) {
            fragment.numberField.setText(contact.getMobileNumber());
        } else if (type == 1 || type == 2) {
            CharSequence hint = fragment.getString(type == 1 ? R.string.contact_form_work_number : R.string.contact_form_home_number);
            if (fragment.numberField.getParent().getParent() instanceof TextInputLayout) {
                ((TextInputLayout) fragment.numberField.getParent().getParent()).setHint(hint);
            } else {
                fragment.numberField.setHint(hint);
            }
        }
        if (type != 1) {
            fragment.extraField.setText(contact.getWorkNumber());
        }
        Toolbar toolbar = fragment.rootView.findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(R.string.edit_contact_title);
        }
        AddContactFragment.hasChanges = false;
    }

    /** The stored values go into the contact the screens before this one show. */
    public static void update(AddContactFragment fragment, Contact saved) {
        Contact contact = contact(fragment);
        if (contact == null || saved == null) {
            return;
        }
        contact.setFirstName(saved.getFirstName());
        contact.setLastName(saved.getLastName());
        contact.email = saved.getEmail();
        contact.setPrimaryPhone(saved.getPrimaryPhone());
        contact.mobilePhone = saved.getMobileNumber();
        contact.setHomePhone(saved.getHomeNumber());
        contact.displayName = null;
    }

    /** Turns the save into an update of the contact, with the number field in its slot. */
    public static void applyTo(AddContactFragment fragment, HashMap<String, String> params) {
        Contact contact = contact(fragment);
        if (contact == null) {
            return;
        }
        params.put("action", "update");
        params.put("contact_id", contact.getId());
        int type = numberType(fragment);
        if (type == 1 || type == 2) {
            params.put(type == 1 ? "work_phone" : "home_phone", params.get("cell_phone"));
            params.put("cell_phone", contact.getMobileNumber());
        }
    }
}
