package app.settings;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Layout;
import android.view.View;

import java.util.ArrayList;
import java.util.Map;

import app.chat.ChatActionTask;
import app.chat.TaskRunnable;
import app.notifications.ImageNotificationTask;
import app.notifications.NotificationTask;
import app.session.PhoneContact;
import app.viewmodel.ContactListViewModel;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.tabs.details.ChatAndSMSDetailsFragment;
import com.lanralin.snapmobileandroid.utilities.services.MyFirebaseMessagingService;
import com.lanralin.snapmobileandroid.video.fragments.VideoMeetingDetailsFragment;

/**
 * Follow-up step that a background task posts when its work is done. The kind says which task
 * posted it and so how {@code task} is cast:
 * 1 greeting upload finished (TaskRunnable 7), 12 a chat media post finished (ChatActionTask 1),
 * 14 phone contacts read (TaskRunnable 14), 17/18 a notification avatar failed to load,
 * 24 meeting description laid out (VideoMeetingDetailsFragment).
 */
public final class FragmentUiTask implements Runnable {
    public final int kind;
    public final Object task;

    public FragmentUiTask(int kind, Object task) {
        this.kind = kind;
        this.task = task;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 1: {
                // The upload ran on a worker; the recorder dialog closes and the greeting list reloads.
                GreetingFragmentHost host = (GreetingFragmentHost) ((TaskRunnable) task).target;
                if (host.fragment != null) {
                    host.fragment.onUploadFinished();
                }
                break;
            }
            case 12: {
                // One media item went out: the next selected one is sent, as the bubble screen does.
                ChatAndSMSDetailsFragment fragment = (ChatAndSMSDetailsFragment) ((ChatActionTask) task).sixth;
                if (fragment.isAdded()) {
                    fragment.sendNextSelectedMedia();
                }
                break;
            }
            case 14: {
                ContactListViewModel viewModel = (ContactListViewModel) ((TaskRunnable) task).target;
                viewModel.phoneContacts.setValue(new ArrayList<>(PhoneContact.contacts));
                break;
            }
            case 17: {
                // No photo could be loaded: the notification goes out with the default avatar.
                NotificationTask t = (NotificationTask) task;
                String heading = t.callerName.equals(" @ ") ? t.callerId : t.callerId + t.callerName;
                Bitmap avatar = MyFirebaseMessagingService.makeCircularBitmap(BitmapFactory.decodeResource(t.context.getApplicationContext().getResources(), R.drawable.icon_call_outgoing_selected));
                Map<String, String> extras = t.extras;
                MyFirebaseMessagingService.sendMessageNotification(heading, t.body, t.threadId, t.userId, avatar, t.sessionName, extras, t.context, extras.get("session_name"), null);
                break;
            }
            case 18: {
                ImageNotificationTask t = (ImageNotificationTask) task;
                String heading = t.callerName.equals(" @ ") ? t.callerId : t.callerId + t.callerName;
                Bitmap avatar = MyFirebaseMessagingService.makeCircularBitmap(BitmapFactory.decodeResource(t.context.getApplicationContext().getResources(), R.drawable.logo));
                Map<String, String> extras = t.extras;
                MyFirebaseMessagingService.sendMessageNotification(heading, t.body, t.threadId, t.userId, avatar, t.sessionName, extras, t.context, extras.get("session_name"), t.imageUrl);
                break;
            }
            case 24: {
                // The expand button shows only when the description is cut off by its line limit.
                VideoMeetingDetailsFragment fragment = (VideoMeetingDetailsFragment) task;
                if (fragment.description == null || fragment.description.getVisibility() != View.VISIBLE) {
                    break;
                }
                Layout layout = fragment.description.getLayout();
                boolean cut = layout != null && layout.getLineCount() > 0
                        && layout.getEllipsisCount(layout.getLineCount() - 1) > 0;
                fragment.expand.setVisibility(cut ? View.VISIBLE : View.GONE);
                break;
            }
            default:
                break;
        }
    }
}
