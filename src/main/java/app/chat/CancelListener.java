package app.chat;

import android.content.DialogInterface;

import app.settings.BiometricSettingsFragment;
import com.lanralin.snapmobileandroid.ChatAndSmsDetailsBubbleActivity;
import com.lanralin.snapmobileandroid.fragments.tabs.details.CallHistoryDetailsFragment;
import com.lanralin.snapmobileandroid.fragments.tabs.details.ChatAndSMSDetailsFragment;
import com.lanralin.snapmobileandroid.fragments.tabs.details.NewChatFragment;

import logging.Logger2;

/**
 * Cancel listener of several sheets, picked by kind: 0 bubble media preview, 1 encryption sheet of
 * the settings, 2 contact picker of the call details, 3 media sheet of a conversation, 4 new-chat
 * sheet.
 */
public final class CancelListener implements DialogInterface.OnCancelListener {
    public final int kind;
    public final Object owner;

    public CancelListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        switch (kind) {
            case 0:
                Logger2.log("ChatAndSmsDetailsBubbleActivity", "Media preview cancelled");
                ((ChatAndSmsDetailsBubbleActivity) owner).previewDialog.dismiss();
                break;
            case 1: {
                // The encryption was not accepted: the switch goes back off without another toggle.
                BiometricSettingsFragment fragment = (BiometricSettingsFragment) owner;
                if (fragment.encryptSwitch != null && fragment.encryptSwitch.isChecked()) {
                    fragment.ignoreNextToggle = true;
                    fragment.encryptSwitch.setChecked(false);
                }
                break;
            }
            case 2:
                ((CallHistoryDetailsFragment) owner).sheet = null;
                break;
            case 3:
                Logger2.log("ChatAndSMSDetailsFragment", "Media sheet cancelled");
                ((ChatAndSMSDetailsFragment) owner).bottomSheet.dismiss();
                break;
            case 4:
                ((NewChatFragment) owner).dismissAllowingStateLoss();
                break;
            default:
                dialogInterface.dismiss();
                break;
        }
    }
}
