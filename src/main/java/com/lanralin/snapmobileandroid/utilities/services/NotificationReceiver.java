/*
 * Handles the reply and mark-as-read actions of chat and SMS message notifications. onReceive
 * reads back the extras that buildNotification put on the action's intent and picks group, chat or
 * SMS from them. sendReplyMessage then sends the typed text (when there is any) and a mark-read
 * session update to the server at UserSession.instance.baseUrl. The instance methods read context,
 * smsReply and dialed, which onReceive and sendReplyMessage set, so those must run first on the
 * same instance. The shared MyFirebaseMessagingService.notificationsBySession map holds each
 * session's messages, and a message whose text is the system_you string stands for a reply the
 * user sent. postMessageNotification adds these placeholders, buildNotification collapses them
 * into one line and removeSentPlaceholders drops them.
 */
package com.lanralin.snapmobileandroid.utilities.services;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.VectorDrawable;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationCompat.Action;
import androidx.core.app.NotificationCompat.MessagingStyle;
import androidx.core.app.NotificationCompat.MessagingStyle.Message;
import androidx.core.app.NotificationCompat.WearableExtender;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.Person;
import androidx.core.app.RemoteInput;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.utilities.AvatarLoader;
import com.lanralin.snapmobileandroid.utilities.CallEventLogger;
import com.lanralin.snapmobileandroid.utilities.ContactLookup;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

import app.conference.ConferenceHelper;
import app.contacts.ContactUtils;
import logging.Logger2;
import app.session.Contact;
import app.session.ContactCallEntry;
import app.session.PhoneNumber;
import app.session.UserSession;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

import app.notifications.ApiResponseHandler;
import app.notifications.ReplyErrorCallback;
import app.notifications.ReceiverImageTarget;
import app.notifications.ReceiverNotificationTask;

import org.linphone.LinphoneLauncherActivity;

public class NotificationReceiver extends BroadcastReceiver {

    /**
     * Passed as the avatar loader's placeholder in postMessageNotification's SMS path.
     */
    public static final int ZERO = 0;
    /**
     * Set at the start of onReceive and read by every instance method that loads resources or
     * posts notifications, so those methods work only after onReceive has run on this instance.
     */
    public Context context;
    /** Set by sendReplyMessage: the reply went out as SMS, and from this own number (dialed). */
    public boolean smsReply;
    /**
     * buildNotification copies it into the reply intent's notification_dialed extra, and onReceive
     * hands that back to sendReplyMessage as fromNum, so the next SMS reply goes out from the same
     * own number.
     */
    public String dialed;

    @Override
    public final void onReceive(Context context, final Intent intent) {
        Logger2.log("NotificationReceiver", "Intent received");
        this.context = context;

        // init session if needed
        if (context != null && (ContactCallEntry.entries == null || ContactCallEntry.entries.isEmpty())) {
            // Loads the call entries only when the static list is missing or empty; a list that is
            // already filled is left as it is.
            CallEventLogger.loadCallEntries(context);
        }

        // set session info
        UserSession.instance = CallEventLogger.loadSession(context);

        // Null when the intent carries no remote-input results, as for the mark-as-read action.
        Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
        Bundle bundle = intent.getExtras();
        String text;

        if (bundle != null) {
            // key_text_reply is the key given to the RemoteInput in buildNotification. Only the
            // reply action attaches that input, so the mark-as-read action has no text and only
            // marks the session read.
            if (remoteInput != null) {
                text = remoteInput.getCharSequence("key_text_reply").toString();
            } else {
                text = null;
            }
            final String allParticipants = bundle.getString("notification_participants");
            final String sessionId = bundle.getString("notification_session_id");
            final String fromNum = bundle.getString("notification_from_num");
            final String fromUid = bundle.getString("notification_from_uid");
            final String sessionName = bundle.getString("notification_session_name");
            final String dialed = bundle.getString("notification_dialed");

            // Participants decide the kind of reply first; only without them does a uid mean chat,
            // and only then does a number mean SMS. With none of the three set, nothing is sent.
            if (allParticipants != null && !allParticipants.equals("")) {
                // group text
                final String participants = cleanParticipants(allParticipants);
                // A group counts as SMS when its first cleaned participant has at least 10
                // characters: "5551234567,alice" gives a 10-character first entry and SMS, while
                // "alice,bob" gives 5 and chat. A single entry is measured whole.
                boolean isSms = cleanParticipants(allParticipants).contains(",") ?
                        cleanParticipants(allParticipants).substring(0, cleanParticipants(allParticipants).indexOf(",")).length() >= 10
                        : cleanParticipants(allParticipants).length() >= 10;

                sendReplyMessage(text, sessionId, participants, isSms, dialed,
                        new ApiResponseHandler(this, sessionId,
                                fromUid, text, allParticipants, sessionName,
                                0), bundle);
            } else if ((fromUid != null && !fromUid.equals(""))) {
                // 1-1 chat
                sendReplyMessage(text, sessionId, fromUid.contains("@") ?
                        fromUid.substring(0, fromUid.indexOf("@")) : fromUid, false, dialed,
                        new ApiResponseHandler(this, sessionId, fromUid,
                            text, allParticipants, sessionName,
                            1), bundle);
            } else if ((fromNum != null && !fromNum.equals(""))) {
                // 1-1 sms
                sendReplyMessage(text, sessionId, fromNum, true, dialed,
                        new ApiResponseHandler(this, sessionId, fromNum,
                            text, allParticipants, sessionName,
                            2), bundle);
            }
        }
    }

    /**
     * Rebuilds the session's list without the placeholders whose text is the system_you string;
     * null messages and messages with null text are dropped too. Sessions missing from the map are
     * left alone. It reads the receiver's context, so that receiver must already have run
     * onReceive.
     */
    public static void removeSentPlaceholders(NotificationReceiver notificationReceiver, String sessionId) {
        if (MyFirebaseMessagingService.notificationsBySession != null && !MyFirebaseMessagingService.notificationsBySession.isEmpty() && MyFirebaseMessagingService.notificationsBySession.containsKey(sessionId)) {
            ArrayList<Message> trueMessages = new ArrayList<>();

            for (Message notificationMessage : MyFirebaseMessagingService.notificationsBySession.get(sessionId)) {
                if (notificationMessage != null && notificationMessage.getText() != null) {
                    if (!notificationMessage.getText().equals(notificationReceiver.context.getString(R.string.system_you))) {
                        trueMessages.add(notificationMessage);
                    }
                }
            }
            MyFirebaseMessagingService.notificationsBySession.put(sessionId, trueMessages);
        }
    }

    /**
     * Strips the "@" + domain suffix, square brackets and double quotes, keeping the commas. With
     * domain d, ["alice@d","bob@d"] becomes alice,bob.
     */
    public static String cleanParticipants(String allParticipants) {
        return allParticipants.replaceAll("@" + UserSession.getDomain(), "").replaceAll("\\[", "").replaceAll("]", "").replaceAll("\"", "") != null ?
                allParticipants.replaceAll("@" + UserSession.getDomain(), "").replaceAll("\\[", "").replaceAll("]", "").replaceAll("\"", "") :
                "";
    }

    /**
     * Sends two independent requests: the message itself when text is non-null, then a session
     * update marking the conversation read. The update is sent whatever the first request's outcome.
     */
    public final void sendReplyMessage(final String text,
                                 final String sessionId,
                                 final String destination,
                                 final boolean isSms,
                                 final String fromNum,
                                 final ApiResponseHandler apiResponseHandler,
                                 Bundle extras) {
        Logger2.log("NotificationReceiver", "Text: " + text + ", Session ID: " + sessionId + ", Destination: " + destination);
        // These fields outlive this call: buildNotification, run later on the same instance, reads
        // both.
        this.smsReply = isSms;
        this.dialed = fromNum;

        HashMap<String, String> message = new HashMap<>();
        HashMap<String, String> session = new HashMap<>();

        message.put("object", "message");
        message.put("action", "create");
        message.put("domain", UserSession.getDomain());
        message.put("user", UserSession.getUser());
        String destinationNew = destination;
        // For SMS, the user's own number is cut out of the comma-separated list whether it sits
        // after or before a comma. With own number 5550002222, "5550001111,5550002222" becomes
        // "5550001111". The unchanged destination is still used below to pick from_num.
        if (isSms) {
            String own = findOwnNumber(destination);
            destinationNew = destination.replaceAll("," + own, "");
            destinationNew = destinationNew.replaceAll(own + ",", "");
        }
        message.put("destination", destinationNew);
        message.put("message", text);
        message.put("type", isSms ? "sms" : "chat");
        message.put("session_id", sessionId);
        // An SMS goes out from the number stored on the notification or, if none was stored, from
        // findOwnNumber's pick.
        if (isSms) {
            message.put("from_num", (fromNum == null || fromNum.equals("")) ? findOwnNumber(destination) : fromNum);
        }

        session.put("object", "messagesession");
        session.put("action", "update");
        session.put("domain", UserSession.getDomain());
        session.put("user", UserSession.getUser());
        session.put("session_id", sessionId);
        session.put("last_status", "read");

        // Carries the receiver, the original extras and the text to the error path of the message
        // request; the session update gets none of these.
        ReplyErrorCallback appConfigManager = new ReplyErrorCallback();
        appConfigManager.receiver = this;
        appConfigManager.extras = extras;
        appConfigManager.text = text;

        if (text != null) {
            VolleyUtility.sendRequestSimple(context,
                    UserSession.instance.baseUrl, message,
                    apiResponseHandler, appConfigManager, new ConferenceHelper());
        }

        VolleyUtility.sendRequestSimple(context,
                UserSession.instance.baseUrl, session,
                new ConferenceHelper(), new ConferenceHelper(), new ConferenceHelper());
    }

    /**
     * Returns the first of the user's numbers that appears anywhere in destination as a substring,
     * else the first number on the list, or null when the user has no numbers. With numbers
     * [5550001111, 5550002222] and destination "5553334444,5550002222", it returns 5550002222.
     */
    public static String findOwnNumber(String destination) {
        if (PhoneNumber.numbers != null && !PhoneNumber.numbers.isEmpty()) {
            for (PhoneNumber number : PhoneNumber.numbers) {
                if (destination.contains(number.number)) {
                    return number.number;
                }
            }

            return PhoneNumber.numbers.get(0).number;
        }
        return null;
    }

    /**
     * Chat replies are stored as a placeholder and get a mark-as-read notification. SMS replies
     * keep their real text and get a reply notification, either built here with the default avatar
     * or left to the avatar loader's listeners. Each path that builds here stores into
     * notificationsBySession before buildNotification reads that session's list.
     */
    public final void postMessageNotification(final String destination,
                                 final String sessionId,
                                 final String text,
                                 final boolean isSms,
                                 final String allParticipants,
                                 final String sessionName) {
        // save message

        Contact from = ContactLookup.findContact(destination);

        if (!isSms) {
            // typical message type
            HashMap<String, ArrayList<Message>> messages = MyFirebaseMessagingService.notificationsBySession;
            // Starts at 1 to count the reply being added now. With two placeholders already
            // stored, the title becomes the system_you_title string followed by " (3)"; with none,
            // it is the plain title.
            int numberSent = 1;
            for (Message notificationMessage : messages.get(sessionId) != null ? messages.get(sessionId) : new ArrayList<Message>()) {
                if (notificationMessage != null && notificationMessage.getText() != null) {
                    if (notificationMessage.getText().equals(context.getString(R.string.system_you))) {
                        numberSent++;
                    }
                }
            }

            String titleInertedMessage = numberSent > 1 ?
                    context.getString(R.string.system_you_title) + " (" + numberSent + ")" :
                    context.getString(R.string.system_you_title);
            // The sender shown for the user's own reply uses the app icon rather than a contact
            // photo.
            IconCompat uriIcon = IconCompat.createWithBitmap(loadLargeIcon());
            Person sender = new Person.Builder()
                    .setName(titleInertedMessage)
                    .setIcon(uriIcon)
                    .setUri(null)
                    .setKey(null)
                    .setBot(false)
                    .setImportant(true).build();

            long avatarImageTime = new Date().getTime();
            // Stores the system_you string instead of the typed text, so buildNotification can
            // tell the user's replies apart and fold them into one line.
            Message message = new Message(context.getString(R.string.system_you), avatarImageTime, sender);
            ArrayList<Message> conversationMessages = messages.get(sessionId);
            if (conversationMessages == null) {
                conversationMessages = new ArrayList<>();
            }
            conversationMessages.add(message);
            messages.put(sessionId, conversationMessages);

            // sessionId fills both the session and destination slots, so the notification id is
            // the session id's hash and each reply replaces that session's notification. The
            // reply's destination goes in as fromNum. false gives the mark-as-read action, without
            // a text box.
            buildNotification(sessionId, "" + new Date().getTime(),
                    sessionId, allParticipants, sessionName, destination,
                    sender, loadLargeIcon(), from != null ? from.getDisplayName(context) : destination,
                    text, false);
        } else {
            // sms
            if (from != null &&
                    from.getPhotoUrl() != null &&
                    !from.getPhotoUrl().equals("") &&
                    ContactUtils.hasPermission(context)) {

                // With a contact photo and contacts permission, the photo is loaded through
                // ContactUtils and nothing more is built on this path here. The listener and the
                // error target are each given the text, session, participants, name, destination
                // and contact.
                AvatarLoader avatarLoader = new AvatarLoader(context);
                avatarLoader.placeholder = ZERO;
                avatarLoader.url = from.getPhotoUrl();
                avatarLoader.listener = new ReceiverNotificationTask(this, text, sessionId, allParticipants, sessionName, destination, from);
                avatarLoader.errorTarget = new ReceiverImageTarget(this, text, sessionId, allParticipants, sessionName, destination, from);
                ContactUtils.loadAvatar(avatarLoader);
            } else {
                // Without a usable photo, the sender is named with the unknown string and drawn
                // with the circular default avatar.
                String sender = context.getString(R.string.unknown);
                IconCompat uriIcon = IconCompat.createWithBitmap(toCircleBitmap(loadDefaultAvatar()));
                Person notificationSender = new Person.Builder()
                        .setName(sender)
                        .setIcon(uriIcon)
                        .setUri(null)
                        .setKey(null)
                        .setBot(false)
                        .setImportant(true).build();

                long avatarTime = new Date().getTime();
                // Unlike the chat path, this stores the real reply text, so it is shown as a
                // message line rather than folded in with the placeholders.
                Message message = new Message(text, avatarTime, notificationSender);
                HashMap<String, ArrayList<Message>> messages = MyFirebaseMessagingService.notificationsBySession;
                ArrayList<Message> conversationMessages = messages.get(sessionId);
                if (conversationMessages == null) {
                    conversationMessages = new ArrayList<>();
                }
                conversationMessages.add(message);
                messages.put(sessionId, conversationMessages);

                // true gives the reply action with its text box; the default avatar is decoded and
                // circled again here rather than reused from uriIcon.
                buildNotification(sessionId, "" + new Date().getTime(),
                        sessionId, allParticipants, sessionName, destination,
                        notificationSender, toCircleBitmap(loadDefaultAvatar()), from != null ? from.getDisplayName(context) : destination,
                        text, true);
            }
        }
    }

    public final Bitmap loadDefaultAvatar() {
        return BitmapFactory.decodeResource(context.getResources(),
                R.drawable.default_avatar);
    }

    /**
     * Renders the app icon that matches dark or light mode. Any exception falls back to the
     * circular default avatar, for example a ClassCastException when the drawable is not a
     * VectorDrawable or a NullPointerException when it is missing.
     */
    public final Bitmap loadLargeIcon() {
        try {
            return Logger2.isDarkMode(context) ? vectorToBitmap((VectorDrawable) ContextCompat.getDrawable(context, R.drawable.app_icon_dark)) :
                    vectorToBitmap((VectorDrawable) ContextCompat.getDrawable(context, R.drawable.app_icon_light));
        } catch (Exception e) {
            e.printStackTrace();
            return toCircleBitmap(loadDefaultAvatar());
        }
    }

    public final void buildNotification(final String sessionId, final String timestamp,
                                   final String destination, final String allParticipants, final String sessionName, final String fromNum,
                                   Person sender, Bitmap bitmap,
                                   String name, String text, final boolean isOriginalTextType) {

        // The same destination always yields the same id, so notify replaces that conversation's
        // notification; a null or empty destination shares id 1. The id is also the request code
        // of both PendingIntents below.
        int id = destination != null && !destination.equals("") ? destination.hashCode() : 1;
        PendingIntent contentIntent;
        // Tapping the notification opens the launcher activity on the chat tab with the session,
        // timestamp, number and participants; an empty participant string is sent as null.
        Intent intent = new Intent(context, LinphoneLauncherActivity.class);
        intent.putExtra("starting_screen", "chat_tab");
        intent.putExtra("session_id", sessionId);
        intent.putExtra("timestamp", timestamp);
        intent.putExtra("number", fromNum);
        intent.putExtra("participants", allParticipants != null && !allParticipants.equals("") ? allParticipants : null);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // The notification id is the request code, so each conversation keeps its own
            // PendingIntent and FLAG_UPDATE_CURRENT only rewrites that conversation's extras.
            contentIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            contentIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // The key for the intent's result, RemoteInput.getResultsFromIntent(Intent) will
        // look up this key in the returned bundle.
        String replyLabel = context.getResources().getString(R.string.reply_label);
        Set<String> choices = new HashSet<>();
        RemoteInput remoteInput = new RemoteInput.Builder("key_text_reply").setLabel(replyLabel)
                .setAllowFreeFormInput(true).addExtras(new Bundle()).build();

        // These extras are the ones onReceive reads back. fromNum is stored as notification_from_num
        // after an SMS reply and as notification_from_uid after a chat reply, so the next reply
        // without participants takes onReceive's branch of the same kind, from the same number.
        Intent pendingIntentIntent = new Intent(context, NotificationReceiver.class);
        pendingIntentIntent.putExtra("notification_session_id", sessionId);
        pendingIntentIntent.putExtra("notification_participants", allParticipants);
        pendingIntentIntent.putExtra(smsReply ? "notification_from_num" : "notification_from_uid", fromNum);
        pendingIntentIntent.putExtra("notification_dialed", dialed);
        pendingIntentIntent.putExtra("notification_id", id);
        pendingIntentIntent.putExtra("notification_session_name", sessionName);
        pendingIntentIntent.putExtra("is_original", isOriginalTextType);
        pendingIntentIntent.putExtra("text", text);
        pendingIntentIntent.setAction("notification_reply");

        PendingIntent replyPendingIntent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Mutable, so the typed reply can be added to the intent.
            replyPendingIntent = PendingIntent.getBroadcast(context, id,
                    pendingIntentIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            replyPendingIntent = PendingIntent.getBroadcast(context, id,
                    pendingIntentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // Create the reply action and add the remote input.

        Action action;
        // Only the reply action carries the RemoteInput. The mark-as-read action fires the same
        // broadcast, and onReceive then only marks the session read.
        if (isOriginalTextType) {
            Action.Builder actionBuilder =
                    new Action.Builder(R.drawable.ic_menu_send,
                            context.getString(R.string.reply_label), replyPendingIntent);
            actionBuilder.addRemoteInput(remoteInput);
            actionBuilder.setAllowGeneratedReplies(true);
            actionBuilder.setShowsUserInterface(true);
            action = actionBuilder
                    .build();
        } else {
            Action.Builder actionBuilder =
                    new Action.Builder(R.drawable.ic_menu_send,
                            context.getString(R.string.action_mark_as_read), replyPendingIntent);

            action = actionBuilder
                    .build();
        }

        MessagingStyle messagingStyle = new MessagingStyle(sender);

        // get conversation messages from array
        HashMap<String, ArrayList<Message>> messages = MyFirebaseMessagingService.notificationsBySession;
        // Messages with other text go into the style in order, while placeholders and entries with
        // null text are only counted. The loop expects this session's list to be in the map, which
        // postMessageNotification puts there before calling.
        int numberOfSent = 0;
        for (Message notificationMessage :
                messages.get(sessionId)) {
            if (notificationMessage != null) {
                if (notificationMessage.getText() != null && !notificationMessage.getText().equals(context.getString(R.string.system_you))) {
                    messagingStyle.addMessage(notificationMessage);
                } else {
                    numberOfSent++;
                }
            }
        }
        // However many replies were counted, they show as one system_you line from sender, stamped
        // now, at the end; three placeholders still add a single line.
        if (numberOfSent > 0) {
            long timestampCreated = new Date().getTime();
            Message notificationMessage = new Message(
                    context.getString(R.string.system_you),
                    timestampCreated,
                    sender);
            messagingStyle.addMessage(notificationMessage);
        }

        boolean isAddressableConference = false;
        // Only a non-empty participant string makes this a group conversation. Its title is the
        // session name, or else a list of participant names built from the cleaned string.
        if (allParticipants != null && !allParticipants.equals("")) {
            isAddressableConference = true;
            messagingStyle.setGroupConversation(isAddressableConference);
            messagingStyle.setConversationTitle((sessionName == null || sessionName.equals("")) ? getParticipantNames(cleanParticipants(allParticipants)) : sessionName);
        }

        NotificationCompat.Builder messageNotification = new NotificationCompat.Builder(context, "1");
        messageNotification.setSmallIcon(R.drawable.app_icon_card_overlay);
        // Groups show the participant-count avatar; one-to-one conversations show the bitmap
        // passed in.
        messageNotification.setLargeIcon(isAddressableConference ? (allParticipants != null && !allParticipants.equals("")) ? createGroupAvatar(allParticipants) : null : bitmap);
        messageNotification.setContentTitle(name);
        messageNotification.setContentText(text);
        messageNotification.setColor(context.getColor(R.color.call_bg));
        messageNotification.setCategory("msg");
        messageNotification.setContentIntent(contentIntent);
        // Channel "1" and group "1" are shared by every conversation; group alert behavior 1 is
        // NotificationCompat.GROUP_ALERT_SUMMARY.
        messageNotification.setGroup("1");
        messageNotification.setGroupAlertBehavior(1);
        messageNotification.setAutoCancel(true);
        // -1 is DEFAULT_ALL (sound, vibration and lights), and priority 2 is PRIORITY_MAX.
        messageNotification.setDefaults(-1);
        messageNotification.setPriority(2);
        messageNotification.setStyle(messagingStyle);
        messageNotification.addAction(action);
        // The same action is added for Wear devices so replying or marking read works there too.
        WearableExtender wearableExtender = new WearableExtender();
        wearableExtender.addAction(action);
        messageNotification.extend(wearableExtender);

        Context cntx = this.context;
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(cntx);
        Logger2.log("MyFirebaseMessagingService", "Notification ID for message (3): " + id);
        // Posting with an id already in use replaces that notification instead of adding another.
        notificationManager.notify(id, messageNotification.build());
    }

    /**
     * Turns a comma-separated participant list into a readable title, leaving out the user and the
     * user's own numbers. Returns the literal "DigitalPhone" when there are no tokens, and an
     * empty string when every token was removed.
     */
    private String getParticipantNames(String allParticipants) {
        String parts = "";
        StringTokenizer st = new StringTokenizer(allParticipants, ",");
        ArrayList<String> participantsArr = new ArrayList<>();
        while (st.hasMoreTokens()) {
            participantsArr.add(st.nextToken());
        }

        if (participantsArr.isEmpty()) {
            return "DigitalPhone";
        }

        // if session name is null -- set to partipants
        ArrayList<String> participants = new ArrayList<>(participantsArr);
        // remove self
        participants.remove(UserSession.getUser());

        // remove all numbers
        if (PhoneNumber.numbers != null && !PhoneNumber.numbers.isEmpty()) {
            // remove(Object) drops only the first matching entry, so a number listed twice stays
            // once.
            for (PhoneNumber number : PhoneNumber.numbers) {
                participants.remove(number.number);
            }
        }
        Logger2.log("getParticipantNames", participants.toString());

        // Joins the names as "a, b and c": the second-to-last entry gets the "and", the last gets
        // nothing and the rest get a comma. Two names give "a and b"; one gives "a".
        for (int i = 0; i < participants.size(); i++) {
            String part = participants.get(i);
            int indexSecondToLast = participants.size() - 2;
            int indexOfLast = participants.size() - 1;

            // A uid keeps only the part before "@", both for the lookup and for display.
            if (part.contains("@")) {
                part = part.substring(0, part.indexOf("@"));
            }

            // Known contacts show their short name followed by a fixed English "and", while
            // unknown entries show the raw token and the localized and string.
            if (ContactLookup.findContact(part) != null) {
                if (i == indexSecondToLast) {
                    parts += ContactLookup.findContact(part).getShortName() + " and ";
                } else if (i == indexOfLast) {
                    parts += ContactLookup.findContact(part).getShortName();
                } else {
                    parts += ContactLookup.findContact(part).getShortName() + ", ";
                }
            } else {
                if (i == indexSecondToLast) {
                    parts += part + " " + (context != null ? context.getString(R.string.and) : "and") + " ";
                } else if (i == indexOfLast) {
                    parts += part;
                } else {
                    parts += part + ", ";
                }
            }
        }

        return parts;
    }

    /**
     * Draws the vector at its intrinsic width and height into a new ARGB_8888 bitmap the same
     * size.
     */
    public static Bitmap vectorToBitmap(VectorDrawable vectorDrawableCompat) {
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawableCompat.getIntrinsicWidth(),
                vectorDrawableCompat.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawableCompat.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        vectorDrawableCompat.draw(canvas);
        return bitmap;
    }

    /**
     * Clips the bitmap to a circle and scales the result to 100 by 100 without filtering. A 200 by
     * 200 avatar gets a circle of radius 100 centred at (100, 100), its corners turn transparent,
     * and it is then halved.
     */
    public static Bitmap toCircleBitmap(Bitmap bitmap) {
        Bitmap circleBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(circleBitmap);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, bitmap.getWidth() / 2, paint);
        // SRC_IN keeps the bitmap's pixels only where the opaque circle was drawn, so everything
        // outside it stays transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return Bitmap.createScaledBitmap(circleBitmap, 100, 100, false);
    }

    /**
     * Draws the participant count in black at text size 115, centred on the multiple-user icon;
     * "alice,bob,5550001111" gives "3".
     */
    private Bitmap createGroupAvatar(String allParticipants) {
        // number of participants drawn over the group icon
        String number = "" + new StringTokenizer(cleanParticipants(allParticipants), ",").countTokens();

        Bitmap myBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.multiple_user_icon);
        // create a new Bitmap with an identical size
        // mutable bitmap
        Bitmap workingBitmap = Bitmap.createBitmap(myBitmap.getWidth(), myBitmap.getHeight(), myBitmap.getConfig());
        // decodeResource returns an immutable bitmap by default, so the icon is copied onto a
        // fresh bitmap that the Canvas can draw on.
        Canvas myCanvas = new Canvas(workingBitmap);
        // draw the bitmap on the canvas
        myCanvas.drawBitmap(myBitmap, 0, 0, null);

        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(115);
        paint.setAntiAlias(true);

        // calculate the center of image
        int xPos = (myCanvas.getWidth() / 2);
        // ascent is negative and descent positive, so subtracting their mean moves the baseline
        // down until the text sits on the vertical centre. With ascent -107 and descent 28, the
        // baseline drops 39 pixels below the middle.
        int yPos = (int) ((myCanvas.getHeight() / 2) - ((paint.descent() + paint.ascent()) / 2));

        // show text in center
        myCanvas.drawText(number, xPos, yPos, paint);

        return workingBitmap;
    }
}
