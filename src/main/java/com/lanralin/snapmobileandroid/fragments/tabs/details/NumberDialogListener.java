package com.lanralin.snapmobileandroid.fragments.tabs.details;

import android.view.View;

/** Buttons of the MFA password step: 0 goes back to the previous sign-in screen, 1 submits the password. */
public final class NumberDialogListener implements View.OnClickListener {
    public final PasswordAuthFragment fragment;
    public final int kind;

    public NumberDialogListener(PasswordAuthFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (kind == 1) {
            PasswordAuthFragment.submitPassword(fragment);
        } else if (fragment.getActivity() != null) {
            fragment.getActivity().onBackPressed();
        }
    }
}
