/*
 * Handles a click on the participants dialog's buttons. The owner is cast to the dialog fragment,
 * kind 1 may open the conversation, and every kind ends by dismissing the dialog.
 */
package com.lanralin.snapmobileandroid.fragments;

import android.view.View;

import com.lanralin.snapmobileandroid.fragments.ViewParticipantsFragment;

import java.util.ArrayList;

import org.linphone.LinphoneActivity;

/**
 * Buttons of the participants dialog: 0 closes it, 1 opens the conversation of these participants.
 */
public final class ParticipantClickListener implements View.OnClickListener {
    public final Object owner;
    public final int kind;

    public ParticipantClickListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        ViewParticipantsFragment fragment = (ViewParticipantsFragment) owner;
        // The conversation opens only for kind 1, and only when the host activity is a
        // LinphoneActivity. When the fragment has no arguments, the participant keys passed on are
        // null.
        if (kind == 1 && fragment.getActivity() instanceof LinphoneActivity) {
            ArrayList<String> keys = fragment.getArguments() != null ? fragment.getArguments().getStringArrayList("participants") : null;
            ((LinphoneActivity) fragment.getActivity()).openConversation(null, keys, fragment.conversationId, fragment.isSmsGroup);
        }
        fragment.dismiss();
    }
}
