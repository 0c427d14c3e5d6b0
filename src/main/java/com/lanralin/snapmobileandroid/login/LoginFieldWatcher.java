/*
 * Saves the login fields to preferences as the user types: type 0 writes the trimmed username to
 * the fragment's plain preferences, and any other type writes the trimmed password to its
 * encrypted token preferences. Each change rewrites the whole value read from the fragment's
 * field, so the stored copy follows every keystroke.
 */
package com.lanralin.snapmobileandroid.login;

import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.utilities.SharedPreferencesUtility;

public final class LoginFieldWatcher implements TextWatcher {
    public final int type;
    public final LoginFragment fragment;

    public LoginFieldWatcher(LoginFragment loginFragment, int type) {
        this.type = type;
        this.fragment = loginFragment;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        switch (this.type) {
            case 0:
                // Without a context nothing can be opened or read, so edits made while the
                // fragment is detached are not saved.
                if (this.fragment.getContext() != null) {
                    LoginFragment loginFragment = this.fragment;
                    if (loginFragment.prefs == null) {
                        // The preferences are opened lazily on the first edit, in private mode
                        // (0), under the app's data file name.
                        loginFragment.prefs = loginFragment.getContext().getSharedPreferences(this.fragment.getString(R.string.prefs_app_data_name), 0);
                    }
                    LoginFragment loginFragment2 = this.fragment;
                    SharedPreferences sharedPreferences = loginFragment2.prefs;
                    if (sharedPreferences != null) {
                        sharedPreferences.edit().putString(loginFragment2.getString(R.string.pref_username), this.fragment.usernameField.getText().toString().trim()).apply();
                        return;
                    }
                    return;
                }
                return;
            default:
                if (this.fragment.getContext() != null) {
                    LoginFragment loginFragment3 = this.fragment;
                    if (loginFragment3.tokenPrefs == null) {
                        try {
                            // If creating the encrypted preferences fails, tokenPrefs stays null,
                            // the password is not written, and the next keystroke tries again.
                            loginFragment3.tokenPrefs = SharedPreferencesUtility.createEncryptedPreferences(loginFragment3.getContext());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    LoginFragment loginFragment4 = this.fragment;
                    SharedPreferences sharedPreferences2 = loginFragment4.tokenPrefs;
                    if (sharedPreferences2 != null) {
                        // The password is trimmed too, so leading or trailing spaces in it are
                        // never stored.
                        sharedPreferences2.edit().putString(loginFragment4.getString(R.string.pref_password), this.fragment.passwordField.getText().toString().trim()).apply();
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
