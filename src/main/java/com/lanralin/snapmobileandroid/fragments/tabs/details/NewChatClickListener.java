/*
 * Handles clicks on the new-chat sheet by the kind given at construction: close the sheet,
 * continue to the conversation, focus the search input with the soft keyboard, or pick the SMS
 * sending number. The picker lists PhoneNumber.numbers, formatted by DisplayNameFormatter. It
 * stores the chosen index and the raw number in the fragment's preferences and then rebuilds the
 * fragment's SMS label.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;

import app.session.PhoneNumber;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.utilities.DisplayNameFormatter;

import java.util.ArrayList;

/**
 * Click handler of the new-chat sheet: 0 close, 1 continue to the conversation with the chosen
 * recipients, 2 the search row (focus the input and show the keyboard), 3 choose the number SMS
 * are sent from (stored as "Saved SMS Number").
 */
public final class NewChatClickListener implements View.OnClickListener {
    public final NewChatFragment fragment;
    public final int kind;

    public NewChatClickListener(NewChatFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                fragment.dismiss();
                break;
            case 1:
                fragment.continueToConversation();
                break;
            case 2: {
                // Focus comes first because the input method opens only for the view that holds
                // focus.
                fragment.searchInput.requestFocus();
                InputMethodManager imm = (InputMethodManager) fragment.requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(fragment.searchInput, InputMethodManager.SHOW_IMPLICIT);
                }
                break;
            }
            // Kind 3, and any kind not handled above, opens the number picker.
            default:
                chooseSmsNumber();
                break;
        }
    }

    private void chooseSmsNumber() {
        ArrayList<PhoneNumber> numbers = PhoneNumber.numbers;
        // With no numbers, or a detached fragment, nothing opens; the context check runs before
        // requireContext, which would throw.
        if (numbers == null || numbers.isEmpty() || fragment.getContext() == null) {
            return;
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(fragment.requireContext(), android.R.layout.select_dialog_item);
        for (PhoneNumber number : numbers) {
            adapter.add(DisplayNameFormatter.format(number.number));
        }
        new AlertDialog.Builder(fragment.requireContext())
                .setTitle(fragment.getString(R.string.sms).trim())
                .setAdapter(adapter, (dialog, which) -> {
                    fragment.selectedSmsIndex = which;
                    // One apply writes both the index (Saved SMS Number) and the unformatted
                    // number (Default SMS Number).
                    fragment.preferences.edit().putInt("Saved SMS Number", which)
                            .putString("Default SMS Number", numbers.get(which).number).apply();
                    // selectedSmsIndex is set before this line, so getSelectedSmsNumber already
                    // returns the new choice when the label is rebuilt.
                    fragment.smsNumberText.setText(fragment.getString(R.string.sms) + " " + fragment.getSelectedSmsNumber());
                    dialog.dismiss();
                })
                .show();
    }
}
