/*
 * Watches the name fields of the add-contact screen; fieldIndex says which field it serves. Any
 * edit, whatever the index, sets AddContactFragment.hasChanges. Only index 0 (first name) and 1
 * (last name) are checked on each change: an empty or whitespace-only value shows the required
 * error and a dark red hint, and any other text clears the error and restores the fragment's
 * defaultHintColor.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import android.content.res.ColorStateList;
import android.text.Editable;
import android.text.TextWatcher;

import com.lanralin.snapmobileandroid.R;

import androidx.core.content.ContextCompat;

public final class RequiredFieldWatcher implements TextWatcher {
    public final int fieldIndex;
    public final AddContactFragment fragment;

    public RequiredFieldWatcher(AddContactFragment addContactFragment, int i) {
        this.fieldIndex = i;
        this.fragment = addContactFragment;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // All branches do the same thing, so every index marks the form as changed.
        switch (this.fieldIndex) {
            case 0:
                AddContactFragment.hasChanges = true;
                return;
            case 1:
                AddContactFragment.hasChanges = true;
                return;
            case 2:
                AddContactFragment.hasChanges = true;
                return;
            case 3:
                AddContactFragment.hasChanges = true;
                return;
            default:
                AddContactFragment.hasChanges = true;
                return;
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        int i4 = this.fieldIndex;
        AddContactFragment addContactFragment = this.fragment;
        switch (i4) {
            case 0:
                // trim() makes a value such as three spaces count as empty and show the required
                // error.
                if (!addContactFragment.firstNameField.getText().toString().trim().equals("")) {
                    addContactFragment.firstNameLayout.setErrorEnabled(false);
                    // The hint colour must be reset along with the error, or it would stay dark
                    // red after the field becomes valid.
                    addContactFragment.firstNameLayout.setDefaultHintTextColor(ColorStateList.valueOf(addContactFragment.defaultHintColor));
                    return;
                } else {
                    addContactFragment.firstNameLayout.setError(addContactFragment.getString(R.string.required));
                    addContactFragment.firstNameLayout.setDefaultHintTextColor(ColorStateList.valueOf(ContextCompat.getColor(addContactFragment.getContext(), R.color.dark_red)));
                    return;
                }
            case 1:
                if (!addContactFragment.lastNameField.getText().toString().trim().equals("")) {
                    addContactFragment.lastNameLayout.setErrorEnabled(false);
                    addContactFragment.lastNameLayout.setDefaultHintTextColor(ColorStateList.valueOf(addContactFragment.defaultHintColor));
                    return;
                } else {
                    addContactFragment.lastNameLayout.setError(addContactFragment.getString(R.string.required));
                    addContactFragment.lastNameLayout.setDefaultHintTextColor(ColorStateList.valueOf(ContextCompat.getColor(addContactFragment.getContext(), R.color.dark_red)));
                    return;
                }
            // Indexes other than 0 and 1 carry no required-field check.
            default:
                return;
        }
    }
}
