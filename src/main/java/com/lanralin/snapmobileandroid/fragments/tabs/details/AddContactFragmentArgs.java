/*
 * Holds the arguments of the add-contact screen in a map under the single key "number". fromBundle
 * copies that string from a Bundle, storing null when the key is absent, and getNumber reads it
 * back; equals, hashCode and toString all go through getNumber.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import android.os.Bundle;

import java.util.HashMap;

public final class AddContactFragmentArgs {
    public final HashMap values = new HashMap();

    /**
     * Always puts the key, even as null, so two parsed instances never differ on key presence.
     */
    public static AddContactFragmentArgs fromBundle(Bundle bundle) {
        AddContactFragmentArgs addContactFragmentArgs = new AddContactFragmentArgs();
        bundle.setClassLoader(AddContactFragmentArgs.class.getClassLoader());
        if (bundle.containsKey("number")) {
            addContactFragmentArgs.values.put("number", bundle.getString("number"));
        } else {
            addContactFragmentArgs.values.put("number", null);
        }
        return addContactFragmentArgs;
    }

    public String getNumber() {
        return (String) this.values.get("number");
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        AddContactFragmentArgs addContactFragmentArgs = (AddContactFragmentArgs) obj;
        if (this.values.containsKey("number") != addContactFragmentArgs.values.containsKey("number")) {
            return false;
        }
        if (getNumber() != null) {
            if (!getNumber().equals(addContactFragmentArgs.getNumber())) {
                return false;
            }
        } else if (addContactFragmentArgs.getNumber() != null) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        // A null number hashes to 31; otherwise the result is 31 plus the string's hash.
        return 31 + (getNumber() != null ? getNumber().hashCode() : 0);
    }

    public String toString() {
        return "AddContactFragmentArgs{number=" + getNumber() + "}";
    }
}
