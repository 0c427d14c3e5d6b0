package com.lanralin.snapmobileandroid.fragments.tabs.details;

import android.view.View;

/**
 * Opens the picker of the number to send SMS from. Kinds 0 (the banner), 1 (its arrow) and 2 (its
 * text) do the same; view is the conversation's root view holding the banner text.
 */
public final class SmsNumberPickerListener implements View.OnClickListener {
    public final ChatAndSMSDetailsFragment fragment;
    public final View view;
    public final int kind;

    public SmsNumberPickerListener(ChatAndSMSDetailsFragment fragment, View view, int kind) {
        this.fragment = fragment;
        this.view = view;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        ChatAndSMSDetailsFragment.showSmsNumberPicker(fragment, view);
    }
}
