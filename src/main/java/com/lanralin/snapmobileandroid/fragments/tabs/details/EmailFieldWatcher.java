/*
 * Validates the email fields of the add-contact screen as the user types and grows the list of
 * fields. Every edit marks AddContactFragment.hasChanges; onTextChanged scans every email field in
 * order and stops at the first blank or malformed one, adding a new blank field only when all are
 * filled with valid addresses.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.lanralin.snapmobileandroid.R;

import logging.Logger2;

public final class EmailFieldWatcher implements TextWatcher {
    public final ViewGroup container;
    public final AddContactFragment fragment;

    public EmailFieldWatcher(AddContactFragment addContactFragment, ViewGroup viewGroup) {
        this.fragment = addContactFragment;
        this.container = viewGroup;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        AddContactFragment.hasChanges = true;
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        AddContactFragment addContactFragment = this.fragment;
        int i4 = 0;
        // Example: with one valid field the loop finishes and a second blank field is appended; on
        // the next keystroke the scan stops at that blank field, so no further field is added
        // while it stays blank.
        while (true) {
            if (i4 >= addContactFragment.emailContainer.getChildCount()) {
                Logger2.log("AddContactFragment", "onTextChanged: All email fields are valid");
                addContactFragment.emailContainer.addView(addContactFragment.createEmailField(this.container, false));
                return;
            }
            final TextInputLayout textInputLayout = (TextInputLayout) addContactFragment.emailContainer.getChildAt(i4).findViewById(R.id.email_layout);
            EditText editText = (EditText) textInputLayout.findViewById(R.id.email_input);
            if (!editText.getText().toString().trim().isEmpty()) {
                String obj = editText.getText().toString();
                if (Patterns.EMAIL_ADDRESS.matcher(obj).matches()) {
                    textInputLayout.setErrorEnabled(false);
                } else {
                    textInputLayout.setError(addContactFragment.getString(R.string.email_error));
                    // Mode 5 is SOFT_INPUT_STATE_ALWAYS_VISIBLE, applied only when the bad field
                    // actually takes focus.
                    if (editText.requestFocus()) {
                        addContactFragment.getActivity().getWindow().setSoftInputMode(5);
                    }
                    Logger2.log("AddContactFragment", "onTextChanged: Email field nor valid");
                    return;
                }
            } else {
                // A blank field clears its error and ends the scan, so later fields are not
                // checked.
                textInputLayout.setErrorEnabled(false);
                Logger2.log("AddContactFragment", "onTextChanged: Email field nor valid");
                return;
            }
            i4++;
        }
    }
}
