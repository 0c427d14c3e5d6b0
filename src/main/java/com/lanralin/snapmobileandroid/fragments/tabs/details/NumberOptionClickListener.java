package com.lanralin.snapmobileandroid.fragments.tabs.details;

import android.view.View;

import app.session.Contact;

/**
 * A row of the work/mobile/home choice of the call-history contact picker. The row index (0 work,
 * 1 mobile, 2 home) is handed on as the number type onNumberTypeSelected reads (1 work, 3 mobile,
 * 2 home).
 */
public final class NumberOptionClickListener implements View.OnClickListener {
    private static final int[] NUMBER_TYPES = {1, 3, 2};

    public final int index;
    public final CallHistoryDetailsFragment fragment;
    public final Contact contact;

    public NumberOptionClickListener(int index, CallHistoryDetailsFragment fragment, Contact contact) {
        this.index = index;
        this.fragment = fragment;
        this.contact = contact;
    }

    @Override
    public void onClick(View view) {
        CallHistoryDetailsFragment.onNumberTypeSelected(NUMBER_TYPES[index], fragment, contact);
    }
}
