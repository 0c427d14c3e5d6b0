/*
 * Handles clicks for a dialog with a room-id input field. With text entered, it opens the
 * conference in a browser using the fragment's domain and profile and closes the dialog; otherwise
 * it marks the field with an error and keeps the dialog open.
 */
package app.meetings.ui;

import android.app.Dialog;
import android.view.View;

import app.calls.binding.DialogBinding;
import app.conference.ConferenceHelper;

import com.lanralin.snapmobileandroid.R;

public final class InputDialogClickListener implements View.OnClickListener {
    public final DialogBinding binding;
    public final Dialog dialog;
    public final MeetingListFragment fragment;

    public InputDialogClickListener(MeetingListFragment fragment, DialogBinding dialogBinding, Dialog dialog) {
        this.fragment = fragment;
        this.binding = dialogBinding;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        MeetingListFragment fragment = this.fragment;
        DialogBinding binding = this.binding;
        Dialog dialog = this.dialog;
        int defaultValue = MeetingListFragment.DEFAULT_VALUE;
        fragment.getClass();
        // The field text is passed unchanged; only a completely empty field is rejected, so
        // whitespace alone passes. iotumDomain is whatever the fragment last parsed and may still
        // be empty.
        if (!binding.inputField.getText().toString().isEmpty()) {
            ConferenceHelper.openConferenceInBrowser(fragment.requireContext(), 3, binding.inputField.getText().toString(), fragment.iotumDomain, fragment.profile.getHostId().toString(), fragment.profile.getLoginTokenPublicKey());
            dialog.dismiss();
            return;
        }
        binding.inputField.setError(fragment.getString(R.string.enter_room_id));
        binding.inputField.requestFocus();
    }
}
