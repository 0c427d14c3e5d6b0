/*
 * Dispatches the conversation screen's button clicks by the id fixed at construction, and holds
 * the text send path. sendText decides between chat and SMS, shows the message in the list at
 * once, builds the form-encoded request and hands it to LinphoneActivity.chatExecutor. post then
 * runs on that executor, adopts a returned session id when the conversation had none, and asks the
 * UI thread to reload the messages. The conversation state it reads and writes lives in static
 * fields of ChatAndSMSDetailsFragment.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import android.content.Intent;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;

import app.contacts.ContactUtils;
import app.session.PhoneNumber;
import app.session.UserSession;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.objects.ChatMessage;
import com.lanralin.snapmobileandroid.objects.MessageQueue;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

import org.json.JSONObject;
import org.linphone.LinphoneActivity;

import java.net.URLEncoder;

import api.ApiClient;
import logging.Logger2;
import network.RequestOptions;

/**
 * Click handler of the conversation screen's controls, as the chat bubble's ChatClickListener:
 * 0 gallery picker, 1 camera, 2 and 3 media panel, 4 send (typed text first, else the selected
 * media).
 */
public final class ButtonClickListener implements View.OnClickListener {
    public final ChatAndSMSDetailsFragment fragment;
    public final int id;

    public ButtonClickListener(ChatAndSMSDetailsFragment fragment, int id) {
        this.fragment = fragment;
        this.id = id;
    }

    @Override
    public void onClick(View view) {
        switch (id) {
            case 0: {
                // The refresh flag is raised before the picker opens, and the media panel is
                // closed if it exists. The picker's result comes back with request code 0.
                ChatAndSMSDetailsFragment.needsRefresh = true;
                if (fragment.mediaPanel != null) {
                    fragment.setMediaPanelVisible(false);
                }
                Intent intent;
                // API 33 and up use the system photo picker, capped at 10 items.
                if (Build.VERSION.SDK_INT >= 33) {
                    intent = new Intent(MediaStore.ACTION_PICK_IMAGES);
                    intent.putExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, 10);
                } else {
                    intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("*/*");
                    intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"video/*", "image/*"});
                }
                fragment.startActivityForResult(intent, 0);
                break;
            }
            case 1:
                fragment.openCamera();
                break;
            case 2:
            case 3:
                ChatAndSMSDetailsFragment.checkImagePermission(fragment);
                break;
            // Id 4 and any other id send. Typed text wins over selected media, so media waits
            // while the input holds non-blank text; with neither, the click does nothing.
            default:
                if (!fragment.messageInput.getText().toString().trim().equals("")) {
                    sendText();
                    fragment.setMediaPanelVisible(false);
                } else if (fragment.selectedMediaMap != null && fragment.selectedMediaMap.size() > 0) {
                    fragment.sendNextSelectedMedia();
                    fragment.setMediaPanelVisible(false);
                }
                break;
        }
    }

    /**
     * The send path of the chat bubble (onSendClicked): a destination of at most 6 characters in a
     * session without an SMS number is a chat message, anything else an SMS from the chosen number.
     * A temporary bubble is shown at once; the reply's session id is adopted for a new conversation.
     */
    public void sendText() {
        // A null contact number is treated as empty.
        String contactNumber = ChatAndSMSDetailsFragment.contactNumber == null ? "" : ChatAndSMSDetailsFragment.contactNumber;
        String destination = contactNumber;
        // Everything from the first '@' on is dropped, leaving only the user part for the length
        // test.
        if (destination.indexOf('@') > -1) {
            destination = contactNumber.substring(0, contactNumber.indexOf('@'));
        }
        // For example, a 4-character extension in a session with no SMS number goes as chat, while
        // a 10-digit number fails the 6-character test and goes as SMS.
        boolean chat = destination.length() <= 6
                && (fragment.currentSession == null || "".equals(fragment.currentSession.smsNumber));
        if (!chat && (PhoneNumber.numbers == null || PhoneNumber.numbers.isEmpty())) {
            // The user has no SMS number to send from
            ((LinphoneActivity) fragment.requireActivity()).showMessage(-1, fragment.getString(R.string.contact_sms_required));
            // Returning here keeps the typed text in the input, since nothing has been cleared
            // yet.
            return;
        }

        String body = fragment.messageInput.getText().toString().trim();
        // The text is captured before the input is cleared. If UTF-8 encoding throws, the raw text
        // is sent.
        fragment.messageInput.setText("");
        String encoded;
        try {
            encoded = URLEncoder.encode(body, "utf-8");
        } catch (Exception e) {
            encoded = body;
        }

        String conversationId = ChatAndSMSDetailsFragment.conversationId == null ? "" : ChatAndSMSDetailsFragment.conversationId;
        String messageId = "-1emptysession";
        // The bubble's session id comes from the first queued message, else the conversation id,
        // else the fixed placeholder when both are absent.
        if (MessageQueue.messages.size() > 0) {
            messageId = MessageQueue.messages.get(0).sessionId;
        } else if (!conversationId.equals("")) {
            messageId = conversationId;
        }
        ChatMessage temporary = new ChatMessage(ContactUtils.currentTimestamp(fragment.getContext()), "sent", body,
                UserSession.getUserAtDomain(), chat ? UserSession.getUser() : fragment.fromNumber, messageId, conversationId);
        // The temporary message is shown before the request goes out, and the list jumps to its
        // index, which is the queue size minus one.
        MessageQueue.messages.add(temporary);
        fragment.messageAdapter.addMessage(temporary);
        ChatAndSMSDetailsFragment.messageRecycler.scrollToPosition(MessageQueue.messages.size() - 1);

        // With a participant list, the recipients come from buildExtensionList. Otherwise chat
        // uses the trimmed destination and SMS uses the full contact number.
        String recipients = ChatAndSMSDetailsFragment.participants == null
                ? (chat ? destination : contactNumber) : fragment.buildExtensionList();
        String request = "object=message&action=create&domain=" + UserSession.getDomain()
                + "&user=" + UserSession.getUser() + "&destination=" + recipients + "&message=" + encoded
                + (chat ? "&type=chat" : "&type=sms&from_num=" + fragment.fromNumber)
                + "&session_id=" + conversationId;
        Logger2.log("ChatAndSMSDetailsFrag", "Send " + (chat ? "chat" : "sms") + " to " + recipients);
        String userAgent = VolleyUtility.buildUserAgent(fragment.requireContext());
        // The user agent is built on the calling thread, and the network call runs on the
        // executor.
        LinphoneActivity.chatExecutor.submit(() -> post(request, userAgent));
        ChatAndSMSDetailsFragment.scheduleChatRefresh();
    }

    /** Posts the message; a new conversation takes the session id of the reply. */
    private void post(String request, String userAgent) {
        JSONObject reply = null;
        try {
            reply = new JSONObject(ApiClient.sendRequest(UserSession.instance.baseUrl, request,
                    new RequestOptions(-1, 4), 12000, 40000, true, userAgent));
        } catch (Exception e) {
            Logger2.warn("ChatAndSMSDetailsFrag", "Send failed: " + e.getMessage());
        }
        // Only a conversation without an id takes the reply's session_id. A failed or unparsable
        // reply leaves it unchanged.
        if ("".equals(ChatAndSMSDetailsFragment.conversationId) || ChatAndSMSDetailsFragment.conversationId == null) {
            if (reply != null && reply.has("session_id")) {
                String sessionId = reply.optString("session_id");
                Logger2.log("ChatAndSMSDetailsFrag", "Session ID changed to " + sessionId + " after sending");
                ChatAndSMSDetailsFragment.conversationId = sessionId;
            }
        }
        // The reload is skipped when the fragment is no longer attached to an activity.
        if (fragment.getActivity() != null) {
            fragment.getActivity().runOnUiThread(() -> ChatAndSMSDetailsFragment.refreshMessages(false));
        }
    }
}
