/*
 * Reacts to the reply of a message-send request by clearing the thread's sent placeholders and
 * reposting that thread's message notification. The constructor captures everything the callback
 * needs. The type code only picks the log label: 0 for group chat, 1 for on-net, anything else for
 * SMS.
 */
package app.notifications;

import logging.Logger2;

import com.lanralin.snapmobileandroid.utilities.StringCallback;
import com.lanralin.snapmobileandroid.utilities.services.NotificationReceiver;

public final class ApiResponseHandler implements StringCallback {
    /**
     * Selects the log label in onResult; any value other than 0 or 1, negatives included, falls to
     * the SMS label.
     */
    public final int type;
    public final NotificationReceiver receiver;
    public final String threadId;
    public final String userId;
    public final String sessionName;
    public final String callerId;
    public final String body;

    public ApiResponseHandler(NotificationReceiver notificationReceiver, String threadId, String userId, String sessionName, String callerId, String body, int type) {
        this.type = type;
        this.receiver = notificationReceiver;
        this.threadId = threadId;
        this.userId = userId;
        this.sessionName = sessionName;
        this.callerId = callerId;
        this.body = body;
    }

    @Override
    public final void onResult(int code, Object result, String response) {
        // Each branch removes the placeholders before posting, so the reposted notification is
        // built after those entries are gone; code and result are not read, and the flag passed
        // here is always true.
        switch (this.type) {
            case 0:
                Logger2.log("NotificationReceiver", "Group chat API response: " + response);
                NotificationReceiver.removeSentPlaceholders(this.receiver, this.threadId);
                this.receiver.postMessageNotification(this.userId, this.threadId, this.sessionName, true, this.callerId, this.body);
                return;
            case 1:
                Logger2.log("NotificationReceiver", "On-net API response: " + response);
                NotificationReceiver.removeSentPlaceholders(this.receiver, this.threadId);
                this.receiver.postMessageNotification(this.userId, this.threadId, this.sessionName, true, this.callerId, this.body);
                return;
            default:
                Logger2.log("NotificationReceiver", "SMS API response: " + response);
                NotificationReceiver.removeSentPlaceholders(this.receiver, this.threadId);
                this.receiver.postMessageNotification(this.userId, this.threadId, this.sessionName, true, this.callerId, this.body);
                return;
        }
    }
}
