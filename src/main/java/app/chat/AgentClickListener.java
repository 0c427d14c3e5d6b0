package app.chat;

import android.view.View;

import adapters.MessageAdapter;

import com.lanralin.snapmobileandroid.ChatAndSmsDetailsBubbleActivity;
import com.lanralin.snapmobileandroid.fragments.tabs.details.ChatAndSMSDetailsFragment;
import com.lanralin.snapmobileandroid.objects.ChatMessage;
import com.lanralin.snapmobileandroid.objects.MediaItem;

/**
 * Click handler picked by kind, with the owner, a message and an item it acts on.
 * 0: "view" button of the chat bubble's media preview sheet; 1: an agent row of the queue agents
 * list (calls the agent); 8: the same button as 0 of the
 * conversation screen's sheet. Both open the media being sent in the full-screen viewer and close
 * the sheet.
 */
public final class AgentClickListener implements View.OnClickListener {
    public final int kind;
    public final Object owner;
    public final Object message;
    public final Object item;

    public AgentClickListener(Object owner, Object message, Object item, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.message = message;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0: {
                ChatAndSmsDetailsBubbleActivity activity = (ChatAndSmsDetailsBubbleActivity) owner;
                openPreview(activity.adapter);
                activity.previewDialog.dismiss();
                break;
            }
            case 1: {
                // Queue agents list: a tap on an agent row calls the agent's device.
                models.HuntGroup agent = (models.HuntGroup) message;
                if (agent.device != null && !agent.device.isEmpty() && org.linphone.LinphoneActivity.instance != null) {
                    org.linphone.LinphoneActivity.instance.startCall(agent.device);
                }
                break;
            }
            case 8: {
                ChatAndSMSDetailsFragment fragment = (ChatAndSMSDetailsFragment) owner;
                openPreview(fragment.messageAdapter);
                fragment.bottomSheet.dismiss();
                break;
            }
            default:
                break;
        }
    }

    /** Shows the pending message's media, or else the gallery item, full screen. */
    private void openPreview(MessageAdapter adapter) {
        ChatMessage shown = (ChatMessage) message;
        if (shown == null && item != null) {
            MediaItem media = (MediaItem) item;
            shown = new ChatMessage("", "chat-media", "media", "", "", "", "");
            shown.mediaUri = media.uri;
            shown.isVideo = media.isVideo();
            shown.isImage = !shown.isVideo;
        }
        if (shown != null && shown.mediaUri != null && adapter != null) {
            adapter.openFullscreen(shown, true);
        }
    }
}
