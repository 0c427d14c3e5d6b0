/*
 * Handles button presses on the chat bubble screen's dialogs; the id fixed at construction picks
 * the action and the pressed button index is not read. Ids 0, 4 and 5 dismiss the dialog, 2
 * cancels it and 3 opens the app's system settings page. Id 1 and any other id submit a
 * DelayedTask to LinphoneActivity.u0 and clear the activity's notifications.
 */
package app.chat;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.lanralin.snapmobileandroid.ChatAndSmsDetailsBubbleActivity;
import com.lanralin.snapmobileandroid.objects.ChatSession;

import app.dialogs.DelayedTask;

import org.linphone.LinphoneActivity;

public final class ChatDialogClickListener implements DialogInterface.OnClickListener {
    public final int id;
    public final ChatAndSmsDetailsBubbleActivity activity;

    public ChatDialogClickListener(ChatAndSmsDetailsBubbleActivity activity, int id) {
        this.id = id;
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialogInterface, int i2) {
        switch (this.id) {
            case 0: {
                dialogInterface.dismiss();
                break;
            }
            case 1: {
                // Submit the delayed task to the executor
                LinphoneActivity.u0.submit(new DelayedTask(23, this));
                // After task 23 is handed off, the current sessionId is removed from ChatSession
                // and then the activity's notifications are cleared.
                ChatSession.remove(ChatAndSmsDetailsBubbleActivity.sessionId);
                ChatAndSmsDetailsBubbleActivity.clearNotifications(this.activity);
                break;
            }
            case 2: {
                dialogInterface.cancel();
                break;
            }
            case 3: {
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The settings screen finds the app through a package: URI. FLAG_ACTIVITY_NEW_TASK
                // starts that screen in a task of its own.
                intent.setData(Uri.fromParts("package", this.activity.getPackageName(), null));
                this.activity.startActivity(intent);
                break;
            }
            case 4: {
                dialogInterface.dismiss();
                break;
            }
            case 5: {
                dialogInterface.dismiss();
                break;
            }
            default: {
                // Like id 1, but with task tag 24 and without removing the session from
                // ChatSession.
                LinphoneActivity.u0.submit(new DelayedTask(24, this));
                ChatAndSmsDetailsBubbleActivity.clearNotifications(this.activity);
                break;
            }
        }
    }
}
