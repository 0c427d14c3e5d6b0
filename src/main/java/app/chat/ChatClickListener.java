/*
 * Handles taps on the chat bubble screen's controls; one listener class serves several buttons,
 * and the id fixed at construction picks the action. The actions open the camera, launch a system
 * media picker, toggle the in-screen media picker, send text or queued media, or show the contact
 * picker. Ids 5, 6 and anything higher all show the contact picker.
 */
package app.chat;

import android.content.Intent;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;

import com.lanralin.snapmobileandroid.ChatAndSmsDetailsBubbleActivity;

public final class ChatClickListener implements View.OnClickListener {
    public final int id;
    public final ChatAndSmsDetailsBubbleActivity activity;

    public ChatClickListener(ChatAndSmsDetailsBubbleActivity activity, int id) {
        this.id = id;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.id) {
            case 0: {
                int messageCount = ChatAndSmsDetailsBubbleActivity.messageCount;
                activity.openCamera();
                break;
            }
            case 1: {
                int messageCount = ChatAndSmsDetailsBubbleActivity.messageCount;
                // The static skipRefresh flag is set before the activity is left for the picker.
                ChatAndSmsDetailsBubbleActivity.skipRefresh = true;
                if (activity.mediaPanel != null) {
                    activity.setMediaPanelVisible(false);
                }

                Intent intent;
                // From API 33 the system photo picker is used, capped at 10 items. Older versions
                // fall back to ACTION_PICK over all types, narrowed to images and videos. Request
                // code 0 marks the result when it comes back to the activity's onActivityResult.
                if (Build.VERSION.SDK_INT >= 33) {
                    intent = new Intent(MediaStore.ACTION_PICK_IMAGES);
                    intent.putExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, 10);
                } else {
                    intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("*/*");
                    intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"video/*", "image/*"});
                }

                this.activity.startActivityForResult(intent, 0);
                break;
            }
            case 2: {
                ChatAndSmsDetailsBubbleActivity.toggleMediaPicker(this.activity);
                break;
            }

            case 3:
                ChatAndSmsDetailsBubbleActivity.toggleMediaPicker(this.activity);
                return;
            case 4:

                // Text wins over media. Whitespace-only input counts as empty: with two spaces
                // typed and media queued, the next queued item is sent. With neither, nothing
                // happens and the panel is left as it is.
                if (!this.activity.inputText.getText().toString().trim().equals("")) {
                    this.activity.onSendClicked(view);
                    this.activity.setMediaPanelVisible(false);
                } else if (this.activity.selectedMedia != null && this.activity.selectedMedia.size() > 0) {
                    this.activity.sendNextSelectedMedia();
                    this.activity.setMediaPanelVisible(false);
                }
                break;
            case 5:
                ChatAndSmsDetailsBubbleActivity.showContactPicker(this.activity);
                return;
            case 6:
                ChatAndSmsDetailsBubbleActivity.showContactPicker(this.activity);
                return;
            default:
                ChatAndSmsDetailsBubbleActivity.showContactPicker(this.activity);
                return;
        }
    }
}
