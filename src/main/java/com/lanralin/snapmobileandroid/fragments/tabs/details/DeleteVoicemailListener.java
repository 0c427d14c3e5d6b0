/*
 * Runs the delete confirmation of a voicemail: actionId 0 (the Delete button) deletes, and any
 * other value (Cancel) does nothing. Deleting resets the adapter of the current folder, asks
 * VoicemailHelper to delete the record, relabels the local copy as trash and hands it to
 * VoicemailStoreTask on the background executor, then logs the event, shows a message and leaves
 * the details screen. It reaches the screen's state only through owner.fragment.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import android.content.Context;
import android.content.DialogInterface;

import app.belneno.VoicemailHelper;
import app.calls.VoicemailFragment;
import app.dialogs.VoicemailStoreTask;
import app.session.VoicemailRecord;
import app.viewmodel.VoicemailViewModel;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.utilities.CallEventLogger;

import org.linphone.LinphoneActivity;

public final class DeleteVoicemailListener implements DialogInterface.OnClickListener {
    public final int actionId;
    public final VoicemailDetailsClickListener owner;

    public DeleteVoicemailListener(VoicemailDetailsClickListener voicemailDetailsClickListener, int i) {
        this.actionId = i;
        this.owner = voicemailDetailsClickListener;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.actionId) {
            case 0:
                // The deleted message is shown here with -1 and again with 0 once the record has
                // been relabelled.
                VoicemailDetailsClickListener voicemailDetailsClickListener = this.owner;
                ((LinphoneActivity) voicemailDetailsClickListener.fragment.getActivity()).showMessage(-1, voicemailDetailsClickListener.fragment.getString(R.string.voicemail_deleted));
                VoicemailFragment instance = VoicemailFragment.getInstance();
                if (instance != null) {
                    // Resets the adapter of the folder on screen: new, trash, or saved.
                    if (VoicemailFragment.getFolderName().equals("vmail/new")) {
                        instance.newAdapter.reset();
                    } else {
                        (VoicemailFragment.getFolderName().equals("trash") ? instance.trashAdapter : instance.savedAdapter).reset();
                    }
                }
                VoicemailHelper voicemailHelper = VoicemailHelper.getInstance();
                Context context = voicemailDetailsClickListener.fragment.getContext();
                VoicemailRecord voicemailRecord = voicemailDetailsClickListener.fragment.voicemail;
                String folderName = VoicemailFragment.getFolderName();
                // The record is handed over before its folder is changed to trash, with the folder
                // name taken from VoicemailFragment rather than from the record.
                voicemailHelper.updateDeleteVoicemail(context, voicemailRecord, "delete", folderName);
                if (instance != null) {
                    VoicemailRecord voicemailRecord2 = voicemailDetailsClickListener.fragment.voicemail;
                    if (voicemailRecord2 != null) {
                        // Only the local copy is relabelled; it is then passed with code 25 to
                        // VoicemailStoreTask on the background executor.
                        voicemailRecord2.folder = "trash";
                        VoicemailViewModel voicemailViewModel = instance.viewModel;
                        if (voicemailViewModel != null) {
                            com.google.gson.internal.e_2 repository = voicemailViewModel.store;
                            LinphoneActivity.backgroundExecutor.execute(new VoicemailStoreTask(repository, 25, voicemailRecord2));
                        }
                        // Refreshes the list fragment for the current voicemailType.
                        instance.onVoicemailUpdate(VoicemailFragment.voicemailType);
                    }
                    CallEventLogger.logEvent(3, instance.getContext());
                }
                ((LinphoneActivity) voicemailDetailsClickListener.fragment.getActivity()).showMessage(0, voicemailDetailsClickListener.fragment.getString(R.string.voicemail_deleted));
                // Pops back from the details screen, since the record shown has left its folder.
                voicemailDetailsClickListener.fragment.getActivity().onBackPressed();
                return;
            default:
                return;
        }
    }
}
