/*
 * Handles Firebase push messages for a SIP softphone and turns them into calls and notifications.
 * onMessageReceived reloads the session and dispatches on the payload. A "call" alert wakes the
 * SIP core, turns on account registration and hands the call to Android's telecom framework. A
 * "cancel" alert tears down ringing UI and call notifications and may post a missed-call notice.
 * Chat and SMS types go to handleChatMessage and handleSmsMessage, which dedupe by message id, ask
 * the server whether the session is muted and pass a display name and body text to loader or task
 * objects. The two notification builders share the static notificationsBySession map, so every
 * post for a session replays its whole history, while cancellations are kept in shared preferences
 * as "callId,timestamp" strings written by updateCallIdSet and read back by isCallCancelled.
 */
package com.lanralin.snapmobileandroid.utilities.services;

import sorting.ComparatorTask;

import logging.Logger2;

import app.chat.ChatActionTask;
import app.chat.TaskRunnable;
import app.contacts.ContactUtils;

import api.ApiClient;

import io.socket.client.Socket;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telecom.Connection;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.Person;
import androidx.core.app.RemoteInput;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.LocusIdCompat;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.lanralin.snapmobileandroid.ChatAndSmsDetailsBubbleActivity;
import com.lanralin.snapmobileandroid.objects.CallIdStore;
import com.lanralin.snapmobileandroid.objects.CallNotificationRegistry;
import com.lanralin.snapmobileandroid.objects.TelephonyConnectionManager;
import com.lanralin.snapmobileandroid.utilities.AvatarLoader;
import com.lanralin.snapmobileandroid.utilities.CallEventLogger;
import com.lanralin.snapmobileandroid.utilities.ContactLookup;
import com.lanralin.snapmobileandroid.utilities.DisplayNameFormatter;
import com.lanralin.snapmobileandroid.utilities.NotificationUtility;
import com.lanralin.snapmobileandroid.utilities.SharedPreferencesUtility;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

import app.listeners.LinphoneManager;

import network.RequestOptions;

import app.dialogs.CallTracker;

import app.session.Contact;
import app.session.ContactCallEntry;
import app.session.PhoneNumber;
import app.session.UserSession;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import app.notifications.AvatarImageTarget;
import app.notifications.ImageNotificationTask;
import app.notifications.NotificationFetchRunnable;
import app.notifications.NotificationImageLoader;
import app.notifications.NotificationTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.linphone.LinphoneActivity;
import org.linphone.LinphoneLauncherActivity;
import org.linphone.LinphoneService;
import org.linphone.call.CallIncomingActivity;
import org.linphone.core.Account;
import org.linphone.core.AccountParams;
import org.linphone.core.Core;

import app.crashlytics.analytics.CrashlyticsFacade;

/**
 * Static fields hold state shared by every instance of the service in the process; only
 * inForegroundWhenCallReceived belongs to one instance.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Caller name used in the missed-call notification text; it is reset and looked up again for
     * every cancel push that reports a missed call.
     */
    public static String lastCallerName;
    /**
     * Message ids already turned into notifications. The chat and SMS handlers skip an id that is
     * present unless their force flag is true.
     */
    public static final HashMap<String, Boolean> processedMessageIds = new HashMap<>();
    /**
     * Session id to every MessagingStyle.Message posted for that session. Each new message is
     * appended, and the whole list is replayed into the conversation style, so the notification
     * shows the running history.
     */
    public static final HashMap<String, ArrayList<NotificationCompat.MessagingStyle.Message>> notificationsBySession = new HashMap<>();
    public static boolean sessionActive = false;
    public static boolean debugEnabled = false;
    /**
     * A single background thread: chat and SMS notification tasks submitted here run one at a time
     * in submission order, off the thread that received the push.
     */
    public static final ScheduledExecutorService chatExecutor = Executors.newSingleThreadScheduledExecutor();
    /**
     * Set for each call push from whether LinphoneService is running in the foreground, and true
     * until then from the constructor; the call branch only logs it.
     */
    public boolean inForegroundWhenCallReceived;

    public MyFirebaseMessagingService() {
        super();
        this.inForegroundWhenCallReceived = true;
    }

    /**
     * Posts a conversation notification that can also open as a bubble. It appends the message to
     * the session's history and builds three intents: a launcher content intent, an inline reply
     * action broadcast to NotificationReceiver and a bubble intent for
     * ChatAndSmsDetailsBubbleActivity. It then publishes a long-lived sharing shortcut whose id
     * links the notification to the conversation and posts under an id taken from the session id.
     * Group chats get a generated title and a participant-count icon. History and shortcut are
     * updated even when the notification permission is missing.
     */
    public static void showChatBubbleNotification(final String callerName, final String sessionName, final String sessionId, final String fromNumber, final Bitmap bitmap, final String timestamp, final Map msg_data, final String msg_body, final Uri imgUri, final Context context) {
        String number = fromNumber;
        final String participants = (String) msg_data.get("participants");
        final Intent intent = new Intent(context, LinphoneLauncherActivity.class);
        intent.putExtra("starting_screen", "chat_tab");
        intent.putExtra("session_id", sessionId);
        intent.putExtra("timestamp", timestamp);
        intent.putExtra("number", fromNumber);
        // An empty participants string is stored as an explicit null extra, so the launched screen
        // sees no participants rather than an empty value.
        if (participants != null && !participants.equals("")) {
            intent.putExtra("participants", participants);
        } else {
            intent.putExtra("participants", (String) null);
        }
        intent.setAction("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        // new task, reset task if needed
        intent.addFlags(541065216);
        int id;
        // A null or empty session id falls back to id 1, so every such message shares one
        // notification and its PendingIntents; otherwise the id is sessionId.hashCode(), which can
        // be negative.
        if (sessionId != null && !sessionId.equals("")) {
            id = sessionId.hashCode();
        } else {
            id = 1;
        }
        // The notification id is the request code, so each session keeps its own PendingIntent.
        final PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, 201326592);
        final IconCompat icon = IconCompat.createWithBitmap(bitmap);
        if (fromNumber == null) {
            number = "";
        }
        // The person key joins number and session id, e.g. number "1005" and session "s9" give
        // "1005s9"; a null session id leaves just the number.
        final String orEmpty = sessionId != null ? number.concat(sessionId) : number;
        final Person person = new Person.Builder()
                .setName(callerName)
                .setIcon(icon)
                .setUri(null)
                .setKey(orEmpty)
                .setBot(false)
                .setImportant(true).build();
        // The message time defaults to now. The payload timestamp must read "yyyy-MM-dd HH:mm:ss"
        // in GMT, and a null or differently shaped value falls back to the current time after the
        // stack trace is printed.
        long time = new Date().getTime();
        try {
            final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            time = dateFormat.parse(timestamp).getTime();
        } catch (Exception obj) {
            obj.printStackTrace();
        }
        // The sessionName argument is the message text here and the content text of the
        // notification below.
        final NotificationCompat.MessagingStyle.Message message = new NotificationCompat.MessagingStyle.Message(sessionName, time, person);
        final HashMap sessions = MyFirebaseMessagingService.notificationsBySession;
        // The new message is appended before the style is built, so the replay loop below includes
        // it; a null session id is a valid HashMap key and groups all such messages under one
        // entry.
        ArrayList list = (ArrayList) sessions.get(sessionId);
        if (list == null) {
            list = new ArrayList<>();
        }
        list.add(message);
        sessions.put(sessionId, list);
        // setData treats msg_body as the MIME type of imgUri. The message is already in the
        // history list, so the data set now is seen by this post and every later replay of the
        // session.
        message.setData(msg_body, imgUri);
        final String text = context.getString(2131952508);
        final HashSet set = new HashSet<>();
        final Bundle inputExtras = new Bundle();
        // The typed reply reaches the broadcast in the RemoteInput results under "key_text_reply".
        final RemoteInput remoteInput = new RemoteInput.Builder("key_text_reply").setLabel(text).setAllowFreeFormInput(true).addExtras(inputExtras).build();
        // The reply intent copies raw payload fields plus the int notification id, so the reply
        // handler receives the same id that notify uses below.
        final Intent replyIntent = new Intent(context, NotificationReceiver.class);
        replyIntent.putExtra("notification_session_id", (String) msg_data.get("session_id"));
        replyIntent.putExtra("notification_participants", (String) msg_data.get("participants"));
        replyIntent.putExtra("notification_from_num", (String) msg_data.get("from_num"));
        replyIntent.putExtra("notification_from_uid", (String) msg_data.get("from_uid"));
        replyIntent.putExtra("notification_id", id);
        replyIntent.putExtra("notification_session_name", (String) msg_data.get("session_name"));
        replyIntent.putExtra("notification_dialed", (String) msg_data.get("dialed"));
        replyIntent.setAction("notification_reply");
        final PendingIntent actionIntent;
        // The reply broadcast reuses request code id, but a broadcast PendingIntent never matches
        // an activity one, so it does not replace the content intent.
        if (Build.VERSION.SDK_INT >= 31) {
            // the reply action needs a mutable intent
            actionIntent = PendingIntent.getBroadcast(context.getApplicationContext(), id, replyIntent, 167772160);
        } else {
            actionIntent = PendingIntent.getBroadcast(context.getApplicationContext(), id, replyIntent, 134217728);
        }
        final NotificationCompat.Action.Builder actionBuilder = new NotificationCompat.Action.Builder(2131231253, context.getString(2131952508), actionIntent);
        actionBuilder.addRemoteInput(remoteInput);
        actionBuilder.setAllowGeneratedReplies(true);
        actionBuilder.setShowsUserInterface(true);
        // The action's extras carry a bundle under the wearable extensions key holding a "flags"
        // value for watch notifications.
        final Bundle wearableFlags = new Bundle();
        wearableFlags.putInt("flags", 5);
        actionBuilder.getExtras().putBundle("android.wearable.EXTENSIONS", wearableFlags);
        final NotificationCompat.Action build = actionBuilder.build();
        // The bubble intent's "notification_id" extra is the payload "id" string, not the int
        // notification id given to the reply intent.
        final Intent bubbleIntent = new Intent(context, ChatAndSmsDetailsBubbleActivity.class);
        bubbleIntent.putExtra("id", (String) msg_data.get("session_id"));
        String cleanParticipants;
        if (participants != null) {
            cleanParticipants = participants;
        } else {
            cleanParticipants = "";
        }
        // Participants are cleaned before being passed, so the bubble gets a plain comma list such
        // as "100,200" instead of the raw bracketed, quoted text.
        bubbleIntent.putExtra("participants", cleanParticipants(cleanParticipants));
        bubbleIntent.putExtra("number", (String) msg_data.get("from_num"));
        bubbleIntent.putExtra("from_uid", (String) msg_data.get("from_uid"));
        bubbleIntent.putExtra("notification_id", (String) msg_data.get("id"));
        bubbleIntent.putExtra("notification_session_name", (String) msg_data.get("session_name"));
        bubbleIntent.putExtra("notification_dialed", (String) msg_data.get("dialed"));
        bubbleIntent.setAction("chat_bubble");
        // Same request code as the content intent, but the target component and action differ, so
        // the two activity PendingIntents do not match or overwrite each other.
        final PendingIntent bubblePendingIntent = PendingIntent.getActivity(context.getApplicationContext(), id, bubbleIntent, 167772160);
        final Person person_1 = person;
        // The style's user is the sender person built above, and each replayed message carries its
        // own person.
        final NotificationCompat.MessagingStyle aj = new NotificationCompat.MessagingStyle(person_1);
        // The lookup cannot return null here because the list was put under this key a few lines
        // above.
        for (NotificationCompat.MessagingStyle.Message next : MyFirebaseMessagingService.notificationsBySession.get(sessionId)) {
            aj.addMessage(next);
        }
        // Shortcut id is from_uid for one-to-one chats, from_num when from_uid is missing or
        // empty, and "" when both are missing; group chats replace it with a hash of the
        // participant list.
        String shortcutId = (String) msg_data.get("from_uid");
        final String fromNum = (String) msg_data.get("from_num");
        if (participants != null && !participants.equals("") && !participants.equalsIgnoreCase("null")) {
            ArrayList participantList;
            // participants is non-empty inside this branch, so the tokenizing branch is the one
            // that runs.
            if (participants.isEmpty()) {
                participantList = null;
            } else {
                final StringTokenizer stringTokenizer = new StringTokenizer(cleanParticipants(participants), ",");
                participantList = new ArrayList<>();
                while (stringTokenizer.hasMoreTokens()) {
                    participantList.add(stringTokenizer.nextToken());
                }
            }
            // Sorting before hashing keeps the id stable when the payload lists the same
            // participants in another order, e.g. "200,100" and "100,200" sort to the same list,
            // so toString and hashCode match.
            participantList.sort(new ComparatorTask(12));
            // group chats share one shortcut per participant set
            shortcutId = String.valueOf(participantList.toString().hashCode());
        } else if (shortcutId == null || shortcutId.equals("")) {
            if (fromNum != null) {
                shortcutId = fromNum;
            } else {
                shortcutId = "";
            }
        }
        boolean isGroup;
        // The same three-part test as above marks a group; getSessionName supplies the title when
        // the payload has no session_name.
        if (participants != null && !participants.equals("") && !participants.equalsIgnoreCase("null")) {
            aj.setGroupConversation(true);
            aj.setConversationTitle(getSessionName(context, (String) msg_data.get("session_name"), participants));
            isGroup = true;
        } else {
            isGroup = false;
        }
        final int sdkInt = Build.VERSION.SDK_INT;
        NotificationCompat.BubbleMetadata bubbleMetadata = null;
        // Bubble metadata is built only from API 30; on older versions it stays null, and
        // setBubbleMetadata(null) adds no bubble.
        if (sdkInt >= 30) {
            final IconCompat bubbleIcon;
            if (isGroup) {
                // createGroupIcon returns null only for a null or empty string, which the group
                // test has already ruled out.
                bubbleIcon = IconCompat.createWithBitmap(createGroupIcon(context, participants));
            } else {
                bubbleIcon = IconCompat.createWithBitmap(bitmap);
            }
            bubbleMetadata = new NotificationCompat.BubbleMetadata.Builder(bubblePendingIntent, bubbleIcon).build();
        }
        // Group chats show the participant count icon; one-to-one chats show the sender's bitmap.
        final Bitmap largeIcon = !isGroup ? bitmap : createGroupIcon(context, participants);
        Logger2.debug("MyFirebaseMsgService", "Shortcut id created, " + shortcutId);
        // The sharing category lets the shortcut be offered as a direct share target for text.
        final Set categories = Collections.singleton("com.lanralin.snapmobileandroid.sharingshortcuts.category.TEXT_SHARE_TARGET");
        final CharSequence a3 = person_1.getName();
        final IconCompat shortcutIcon;
        if (isGroup) {
            shortcutIcon = IconCompat.createWithBitmap(createGroupIcon(context, participants));
        } else {
            shortcutIcon = IconCompat.createWithBitmap(bitmap);
        }
        final ComponentName bubbleActivity = new ComponentName(context, "com.lanralin.snapmobileandroid.ChatAndSmsDetailsBubbleActivity");
        // An empty shortcut id or an empty caller name throws IllegalArgumentException before
        // anything is posted.
        final LocusIdCompat locusId = new LocusIdCompat(shortcutId);
        // The shortcut is pushed before the notification is built, so the shortcut id and locus id
        // set on the notification already point at a published long-lived shortcut, which Android
        // requires before it treats the notification as a conversation.
        ShortcutManagerCompat.pushDynamicShortcut(context, new ShortcutInfoCompat.Builder(context, shortcutId)
                .setCategories(categories).setShortLabel(a3).setIcon(shortcutIcon).setActivity(bubbleActivity)
                .setLocusId(locusId).setIntent(intent).setLongLived(true).build());
        // Channel "1" and group "1" are shared with sendMessageNotification, so both kinds of chat
        // notification bundle together.
        final NotificationCompat.Builder notificationBuilder2 = new NotificationCompat.Builder(context, "1");
        notificationBuilder2.setSmallIcon(2131231383);
        notificationBuilder2.setLargeIcon(largeIcon);
        notificationBuilder2.setContentTitle(callerName);
        notificationBuilder2.setContentText(sessionName);
        notificationBuilder2.setColor(ContextCompat.getColor(context, 2131100512));
        notificationBuilder2.setCategory("msg");
        notificationBuilder2.setContentIntent(pendingIntent);
        notificationBuilder2.setGroup("1");
        notificationBuilder2.setGroupAlertBehavior(1);
        notificationBuilder2.setAutoCancel(true);
        notificationBuilder2.setDefaults(-1);
        notificationBuilder2.setPriority(2);
        notificationBuilder2.setStyle(aj);
        notificationBuilder2.addAction(build);
        notificationBuilder2.addPerson(person_1);
        notificationBuilder2.setShortcutId(shortcutId);
        notificationBuilder2.setLocusId(locusId);
        notificationBuilder2.setBubbleMetadata(bubbleMetadata);
        final NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender();
        wearableExtender.addAction(build);
        notificationBuilder2.extend(wearableExtender);
        final NotificationManagerCompat canceller = NotificationManagerCompat.from(context);
        Logger2.debug("MyFirebaseMessagingService", "Notification ID for message (1): " + id);
        final Notification notif = notificationBuilder2.build();
        // Posting needs POST_NOTIFICATIONS to be granted; without it nothing is shown, though the
        // history and shortcut were already updated.
        if (ContextCompat.checkSelfPermission(context, "android.permission.POST_NOTIFICATIONS") == 0) {
            canceller.notify(id, notif);
        }
    }

    /**
     * Crops a bitmap to a circle and scales it to 100 by 100 pixels. A filled circle of radius
     * width/2 is drawn at the center, then SRC_IN keeps source pixels only where that circle is
     * opaque. A 200 by 200 input gives a circle of radius 100 at (100, 100), so the inscribed disc
     * survives; on an input wider than it is tall, the circle runs past the top and bottom edges.
     */
    public static Bitmap makeCircularBitmap(final Bitmap bitmap) {
        final Bitmap bitmap2 = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap2);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        paint.setAntiAlias(true);
        // Clearing to fully transparent first makes every pixel outside the circle transparent in
        // the result.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(-12434878);
        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, bitmap.getWidth() / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return Bitmap.createScaledBitmap(bitmap2, 100, 100, false);
    }

    /**
     * Writes a drawable to a new file in the app's external DCIM folder and returns a FileProvider
     * content URI with authority packageName + ".provider". A GifDrawable's raw encoded buffer is
     * written as a ".gif" file; any other drawable is taken as a BitmapDrawable and compressed as
     * JPEG at quality 100. A write failure returns null, and a drawable of neither type makes the
     * cast inside the catch block throw ClassCastException to the caller. File names come from the
     * current milliseconds.
     */
    public static Uri saveDrawableToUri(final Drawable drawable, final Context context) {
        Uri uri = null;
        try {
            // A drawable that is not a GifDrawable fails this cast and falls through to the bitmap
            // branch.
            final GifDrawable gifDrawable = (GifDrawable) drawable;
            final File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DCIM).getAbsolutePath());
            if (!file.exists()) {
                file.mkdirs();
            }
            final File file2 = new File(file, System.currentTimeMillis() + ".gif");
            try {
                final ByteBuffer asReadOnlyBuffer = gifDrawable.getBuffer().asReadOnlyBuffer();
                final FileOutputStream fileOutputStream = new FileOutputStream(file2);
                // Clearing a duplicate sets position 0 and limit to capacity without touching the
                // drawable's own buffer, so the whole capacity is copied whatever that buffer's
                // current position is.
                final int capacity = asReadOnlyBuffer.capacity();
                final byte[] dst = new byte[capacity];
                ((ByteBuffer) ((Buffer) asReadOnlyBuffer.duplicate()).clear()).get(dst);
                fileOutputStream.write(dst, 0, capacity);
                fileOutputStream.close();
                // On success the GIF path returns here; the final return of the method is reached
                // only through the bitmap path.
                return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file2);
            } catch (Exception ex) {
                ex.printStackTrace();
                return uri;
            }
        } catch (ClassCastException ex2) {
            // not a GIF, store it as a bitmap instead
            ex2.printStackTrace();
            final Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            final byte[] byteArray = byteArrayOutputStream.toByteArray();
            final File file3 = new File(context.getExternalFilesDir(Environment.DIRECTORY_DCIM).getAbsolutePath());
            if (!file3.exists()) {
                file3.mkdirs();
            }
            final File file4 = new File(file3, System.currentTimeMillis() + ".png");
            try {
                final FileOutputStream fileOutputStream2 = new FileOutputStream(file4);
                fileOutputStream2.write(byteArray);
                fileOutputStream2.close();
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file4);
            } catch (Exception ex3) {
                ex3.printStackTrace();
            }
        }
        return uri;
    }

    /**
     * Posts a plain conversation notification, with no shortcut or bubble. A message whose text
     * equals one already stored for the session is dropped. Image and video messages only start an
     * image load, with a NotificationImageLoader as error target, and post nothing here. Other
     * messages are appended to the shared history and given launcher and reply intents as in
     * showChatBubbleNotification. They are posted under the session's id unless the chat is a
     * group and the group chat config is off. This path requires a non-null sessionId.
     */
    public static void sendMessageNotification(final String callerName, final String sessionName, final String sessionId, final String fromNumber, final Bitmap bitmap, final String timestamp, final Map msg_data, final Context context, final String detailsSessionName, final String smsani) {
        CallEventLogger.logCallEvent(context, sessionId, sessionId);
        // Duplicate check by text: if "ok" is already in this session's history, a second "ok"
        // returns before anything is posted, even when it is a different message.
        final ArrayList list = (ArrayList) MyFirebaseMessagingService.notificationsBySession.get(sessionId);
        if (list != null && !list.isEmpty()) {
            for (final Object next : list) {
                Logger2.debug("MyFirebaseMsgService", "alreadyInNotification returning true");
                if (((NotificationCompat.MessagingStyle.Message) next).getText().equals(sessionName)) {
                    return;
                }
            }
        }
        final String mediaType = (String) msg_data.get("media_type");
        // contains matches full MIME types such as "image/jpeg" or "video/mp4".
        if (mediaType != null && (mediaType.contains("image") || mediaType.contains("video"))) {
            String mediaLink = (String) msg_data.get("media_link");
            if (mediaLink != null) {
                // Every backslash is removed, so an escaped path such as "a\/b.jpg" becomes
                // "a/b.jpg".
                mediaLink = mediaLink.replaceAll("\\\\", "");
            }
            // A read request for this one message, scoped to the current user and domain.
            final String string = "object=message&action=read&session_id=" + (String) msg_data.get("session_id") + "&id=" + (String) msg_data.get("id") + "&user=" + UserSession.getUser() + "&domain=" + UserSession.getDomain() + "&format=json";
            try {
                // The server is asked only when the payload carries no link, and the first
                // record's "remotepath" is used; a request or parse failure is caught and printed,
                // and no notification follows.
                if (mediaLink == null || mediaLink.equals("")) {
                    mediaLink = new JSONArray(ApiClient.request(UserSession.instance.baseUrl, string, new RequestOptions(-1, 4), VolleyUtility.getHeaders(context))).getJSONObject(0).getString("remotepath").replaceAll("\\\\", "");
                }
                Logger2.debug("getMediaUri image url", mediaLink);
                // Only errorTarget is set on this loader; no listener is assigned here.
                final AvatarLoader avatarLoader = new AvatarLoader(context);
                avatarLoader.url = mediaLink;
                avatarLoader.errorTarget = new NotificationImageLoader(callerName, sessionName, sessionId, fromNumber, bitmap, timestamp, msg_data, context);
                ContactUtils.loadAvatar(avatarLoader);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            Logger2.debug("MyFirebaseMsgService", "From number is " + fromNumber);
            final String participants = (String) msg_data.get("participants");
            final Intent intent = new Intent(context, LinphoneLauncherActivity.class);
            intent.putExtra("starting_screen", "chat_tab");
            intent.putExtra("session_id", sessionId);
            intent.putExtra("timestamp", timestamp);
            intent.putExtra("number", fromNumber);
            if (participants != null && !participants.equals("")) {
                intent.putExtra("participants", participants);
            } else {
                intent.putExtra("participants", (String) null);
            }
            // The session name and smsani extras are passed only by this variant.
            intent.putExtra("session_name", detailsSessionName);
            intent.putExtra("smsani", smsani);
            intent.setAction("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.LAUNCHER");
            intent.addFlags(541065216);
            Logger2.debug("MyFirebaseMsgService", "NotifIntent created");
            int hashCode;
            // sessionId must be non-null here; an empty id maps to notification id 1, as in the
            // bubble variant.
            if (sessionId.equals("")) {
                hashCode = 1;
            } else {
                hashCode = sessionId.hashCode();
            }
            final int n = hashCode;
            // The notification id is the request code, so each session keeps its own PendingIntent.
            final PendingIntent activity = PendingIntent.getActivity(context, n, intent, 201326592);
            final IconCompat icon = IconCompat.createWithBitmap(bitmap);
            String orEmpty = "";
            if (fromNumber != null) {
                orEmpty = fromNumber;
            }
            // The person key is number plus session id, e.g. "1005" and "s9" give "1005s9".
            orEmpty = orEmpty.concat(sessionId);
            final Person person = new Person.Builder()
                    .setName(callerName)
                    .setIcon(icon)
                    .setUri(null)
                    .setKey(orEmpty)
                    .setBot(false)
                    .setImportant(true).build();
            long time = new Date().getTime();
            try {
                final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                time = dateFormat.parse(timestamp).getTime();
            } catch (Exception ex2) {
                ex2.printStackTrace();
            }
            Logger2.debug("MyFirebaseMsgService", "DateFormat created");
            final NotificationCompat.MessagingStyle.Message e = new NotificationCompat.MessagingStyle.Message(sessionName, time, person);
            final HashMap sessions = MyFirebaseMessagingService.notificationsBySession;
            ArrayList list2 = (ArrayList) sessions.get(sessionId);
            if (list2 == null) {
                list2 = new ArrayList<>();
            }
            // The message is stored in the history even when the group check below stops the post,
            // so a later message with the same text is dropped by the duplicate check.
            list2.add(e);
            sessions.put(sessionId, list2);
            Logger2.debug("MyFirebaseMsgService", "Message added to map");
            final String string2 = context.getResources().getString(2131952508);
            final HashSet set = new HashSet<>();
            final Bundle inputExtras = new Bundle();
            final RemoteInput build = new RemoteInput.Builder("key_text_reply").setLabel(string2).setAllowFreeFormInput(true).addExtras(inputExtras).build();
            final Intent intent2 = new Intent(context, NotificationReceiver.class);
            intent2.putExtra("notification_session_id", (String) msg_data.get("session_id"));
            intent2.putExtra("notification_participants", (String) msg_data.get("participants"));
            intent2.putExtra("notification_from_num", (String) msg_data.get("from_num"));
            intent2.putExtra("notification_from_uid", (String) msg_data.get("from_uid"));
            intent2.putExtra("notification_id", n);
            intent2.putExtra("notification_session_name", (String) msg_data.get("session_name"));
            intent2.putExtra("notification_dialed", (String) msg_data.get("dialed"));
            intent2.setAction("notification_reply");
            Logger2.debug("MyFirebaseMsgService", "NotificationReceiver created");
            PendingIntent pendingIntent;
            if (Build.VERSION.SDK_INT >= 31) {
                pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), n, intent2, 167772160);
            } else {
                pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), n, intent2, 134217728);
            }
            Logger2.debug("MyFirebaseMsgService", "ReplyPendingIntent created");
            // This reply action carries no wearable flags bundle, unlike the bubble variant.
            final NotificationCompat.Action.Builder actionBuilder = new NotificationCompat.Action.Builder(2131231253, context.getString(2131952508), pendingIntent);

            actionBuilder.addRemoteInput(build);
            actionBuilder.setAllowGeneratedReplies(true);
            actionBuilder.setShowsUserInterface(true);
            final NotificationCompat.Action build2 = actionBuilder.build();
            Logger2.debug("MyFirebaseMsgService", "Notification action created");
            final NotificationCompat.MessagingStyle messagingStyle = new NotificationCompat.MessagingStyle(person);
            for (NotificationCompat.MessagingStyle.Message next2 : MyFirebaseMessagingService.notificationsBySession.get(sessionId)) {
                messagingStyle.addMessage(next2);
            }
            boolean isGroup;
            // A group needs a participants value that is non-null, non-empty and not the text
            // "null".
            if (participants == null || participants.equals("") || participants.equalsIgnoreCase("null")) {
                isGroup = false;
            } else {
                messagingStyle.setGroupConversation(true);
                messagingStyle.setConversationTitle(getSessionName(context, (String) msg_data.get("session_name"), participants));
                isGroup = true;
            }
            Logger2.debug("SMA-1884", "sendNotification: Group chat ui config is: " + UserSession.getBoolConfig(context, "MOBILE_ANDROID_GROUP_CHAT_ENABLED", true));
            // Group messages are not posted when the server config turns group chat off;
            // one-to-one messages ignore that config.
            if (isGroup && !UserSession.getBoolConfig(context, "MOBILE_ANDROID_GROUP_CHAT_ENABLED", true)) {
                Logger2.debug("MyFirebaseMsgService", "is group but group chat not enabled");
            } else {
                final NotificationCompat.Builder c = new NotificationCompat.Builder(context, "1");
                c.setSmallIcon(2131231383);
                final Bitmap largeIcon;
                if (isGroup) {
                    largeIcon = createGroupIcon(context, participants);
                } else {
                    largeIcon = bitmap;
                }
                c.setLargeIcon(largeIcon);
                c.setContentTitle(callerName);
                c.setContentText(sessionName);
                c.setColor(ContextCompat.getColor(context, 2131100512));
                c.setCategory("msg");
                c.setContentIntent(activity);
                c.setGroup("1");
                c.setGroupAlertBehavior(1);
                c.setAutoCancel(true);
                c.setDefaults(-1);
                c.setPriority(2);
                c.setStyle(messagingStyle);
                c.addAction(build2);
                final NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender();
                wearableExtender.addAction(build2);
                c.extend(wearableExtender);
                Logger2.debug("MyFirebaseMsgService", "Notification created");
                final NotificationManagerCompat canceller = NotificationManagerCompat.from(context);
                Logger2.debug("MyFirebaseMessagingService", "Notification ID for message (2): " + n);
                final Notification build3 = c.build();
                // notify runs only when POST_NOTIFICATIONS is granted.
                if (ContextCompat.checkSelfPermission(context, "android.permission.POST_NOTIFICATIONS") == 0) {
                    canceller.notify(n, build3);
                    Logger2.debug("MyFirebaseMsgService", "Notification posted");
                }
            }
        }
    }

    /**
     * Adds or removes a call id in the "call_id" preference list, which is stored as a JSON array
     * of strings. With b true it appends "id,currentMillis". With b false it looks for entries
     * that contain s as a substring and removes the last one found; e.g. s "abc" finds "abc,1000"
     * and removes that entry. When nothing matches, the list is written back unchanged. A null
     * parse result starts an empty list.
     */
    public static void updateCallIdSet(final Context context, String s, final boolean b) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(2131952933), 0);
        ArrayList list = CallIdStore.parseList(SharedPreferencesUtility.getStringSafe(sharedPreferences, "call_id", ""));
        if (list == null) {
            list = new ArrayList<>();
        }
        if (!b) {
            for (final String next : (ArrayList<String>) list) {
                if (next.contains(s)) {
                    s = next;
                }
            }
            list.remove(s);
            Logger2.debug("MyFirebaseMsgService", "Removing call id: " + s + " from set " + list.toString());
        } else if (!list.contains(s + "," + System.currentTimeMillis())) {
            Logger2.debug("MyFirebaseMsgService", "Adding call id: " + s + "," + System.currentTimeMillis() + " to set " + list.toString());
            // entries are stored as "callId,timestamp"
            list.add(s + "," + System.currentTimeMillis());
        }
        // The whole list is rewritten on every call, and apply makes the disk write asynchronous.
        sharedPreferences.edit().putString("call_id", new Gson().toJson(list)).apply();
    }

    public static String cleanParticipants(final String s) {
        return s.replaceAll("@" + UserSession.getDomain(), "").replaceAll("\\[", "").replaceAll("]", "").replaceAll("\"", "");
    }

    /**
     * Builds an icon showing how many entries the participant list holds, e.g. "100,200,300" draws
     * "3"; the user's own entry, if listed, is counted too. A null or empty list returns null.
     */
    public static Bitmap createGroupIcon(final Context context, final String s) {
        if (s != null && !s.equals("")) {
            final StringTokenizer stringTokenizer = new StringTokenizer(cleanParticipants(s), ",");
            final ArrayList<String> c = new ArrayList<String>();
            while (stringTokenizer.hasMoreTokens()) {
                c.add(stringTokenizer.nextToken());
            }
            return createTextIcon(context, "" + c.size());
        }
        return null;
    }

    /**
     * Draws text centered on a copy of a drawable resource bitmap. Text is 187 px for two or more
     * characters and 250 px for one, so "12" is drawn smaller than "3". The baseline sits at
     * height/2 - (descent + ascent)/2, which centers the glyphs vertically: with height 400,
     * ascent -230 and descent 50 it is 200 + 90 = 290.
     */
    public static Bitmap createTextIcon(final Context context, final String string) {
        final Bitmap decodeResource = BitmapFactory.decodeResource(context.getResources(), 2131231036);
        final Bitmap bitmap = Bitmap.createBitmap(decodeResource.getWidth(), decodeResource.getHeight(), decodeResource.getConfig());
        final Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(decodeResource, 0.0f, 0.0f, null);
        final Paint paint = new Paint();
        paint.setColor(-16777216);
        paint.setTextAlign(Paint.Align.CENTER);
        float n;
        if (string.length() > 1) {
            n = 187.0f;
        }
        else {
            n = 250.0f;
        }
        paint.setTextSize(n);
        paint.setAntiAlias(true);
        final int n2 = canvas.getWidth() / 2;
        final float n3 = canvas.getHeight() / 2;
        final float descent = paint.descent();
        canvas.drawText(string, (float)n2, (float)(int)(n3 - (descent + paint.ascent()) / 2.0f), paint);
        return bitmap;
    }

    /**
     * Returns the self-managed telecom account bound to MyConnectionService and never returns
     * null. With READ_PHONE_STATE it first scans existing self-managed accounts for that component
     * and returns the match. Without the permission, or with no match, it builds a new account
     * whose handle id is the package name, supporting only the "sip" scheme with a VoIP audio
     * extra, and registers it. A failed registration is logged, and the built account is still
     * returned.
     */
    public static PhoneAccount getOrCreatePhoneAccount(final Context context) {
        PhoneAccount phoneAccount = null;
        if (context.checkSelfPermission("android.permission.READ_PHONE_STATE") == 0) {
            final TelecomManager telecomManager = (TelecomManager) context.getSystemService("telecom");
            final List<PhoneAccountHandle> selfManagedPhoneAccounts = telecomManager.getSelfManagedPhoneAccounts();
            final ComponentName componentName = new ComponentName(context.getApplicationContext(), MyConnectionService.class);
            final Iterator<PhoneAccountHandle> iterator = selfManagedPhoneAccounts.iterator();
            while (iterator.hasNext()) {
                final PhoneAccountHandle phoneAccountHandle = iterator.next();
                if (phoneAccountHandle.getComponentName().equals(componentName)) {
                    phoneAccount = telecomManager.getPhoneAccount(phoneAccountHandle);
                    Logger2.debug("MyFirebaseMsgService", "Found existing phone account: " + phoneAccount);
                    break;
                }
            }
        }
        else {
            Logger2.warn("MyFirebaseMsgService", "User does not have READ_PHONE_STATE permission, cannot create phone account, returning null");
        }
        if (phoneAccount == null) {
            Logger2.debug("MyFirebaseMsgService", "Phone account does not exist, creating a new phone account");
            final ComponentName componentName2 = new ComponentName(context.getApplicationContext(), MyConnectionService.class);
            final PhoneAccountHandle phoneAccountHandle2 = new PhoneAccountHandle(componentName2, context.getPackageName());
            // The account address is the SIP core's primary contact when a core exists, otherwise
            // a fixed SIP URI.
            final Uri parse = Uri.parse(LinphoneManager.getCore() != null ? LinphoneManager.getInstance().core.createPrimaryContactParsed().asStringUriOnly() : "sip:softphone.android@sip.example");
            final Bundle bundle = new Bundle();
            bundle.putBoolean("EXTRA_ALWAYS_USE_VOIP_AUDIO_MODE", true);
            final PhoneAccount.Builder capabilities = PhoneAccount.builder(phoneAccountHandle2, "DigitalPhone").setSupportedUriSchemes(Collections.singletonList("sip")).setIcon(Icon.createWithResource(context, 2131230853));
            // 2048 = CAPABILITY_SELF_MANAGED
            final PhoneAccount build2 = capabilities.setHighlightColor(ContextCompat.getColor(context, 2131100512)).setCapabilities(2048).setExtras(bundle).setAddress(parse).build();
            final TelecomManager telecomManager2 = (TelecomManager) context.getSystemService("telecom");
            try {
                telecomManager2.registerPhoneAccount(build2);
            }
            catch (Exception e) {
                e.printStackTrace();
                Logger2.warn("MyFirebaseMsgService", "Cannot create phone account");
            }
            Logger2.debug("MyFirebaseMsgService", "Phone account created: " + build2);
            return build2;
        }
        phoneAccount.getExtras();
        Logger2.debug("MyFirebaseMsgService", "Phone account already exists, returning it");
        return phoneAccount;
    }

    /**
     * Picks a conversation title. A non-empty sessionName wins. Otherwise participants are cleaned
     * and split, the user and the user's own numbers are removed, and each remaining entry becomes
     * a contact name or its bare number before "@". Names are joined with ", ", and the last two
     * with a word from string resources: others A, B, C give "A, B w C", where w is that word, and
     * a single other gives just "A". A list with no tokens gives a fixed name, and a list holding
     * only the user's own entries gives "".
     */
    public static String getSessionName(final Context context, final String sessionName, final String participants) {
        String name = "";
        if (sessionName != null && !sessionName.equals("")) {
            return sessionName;
        }
        final String cleanParticipants = cleanParticipants(participants);
        Logger2.debug("getSessionName", cleanParticipants);
        final StringTokenizer stringTokenizer = new StringTokenizer(cleanParticipants, ",");
        final ArrayList list = new ArrayList<>();
        while (stringTokenizer.hasMoreTokens()) {
            list.add(stringTokenizer.nextToken());
        }
        if (list.isEmpty()) {
            name = "DigitalPhone";
        }
        else {
            final ArrayList others = new ArrayList<>(list);
            // List.remove(Object) drops only the first matching entry.
            others.remove(UserSession.getUser());
            // leave out the user's own numbers
            final ArrayList ownNumbers = PhoneNumber.numbers;
            if (ownNumbers != null && !ownNumbers.isEmpty()) {
                for (final PhoneNumber phoneNumber : (ArrayList<PhoneNumber>) ownNumbers) {
                    others.remove(phoneNumber.number);
                }
            }
            Logger2.debug("getParticipantNames", others.toString());
            // With a single name, secondLast is -1 and last is 0, so that name is added with no
            // separator.
            for (int i = 0; i < others.size(); i++) {
                String participant = (String) others.get(i);
                final int secondLast = others.size() - 2;
                final int last = others.size() - 1;
                // Trimming at "@" turns "1005@dom" into "1005" before the contact lookup.
                if (participant.contains("@")) {
                    participant = participant.substring(0, participant.indexOf("@"));
                }
                if (ContactLookup.findContact(participant) != null) {
                    if (i == secondLast) {
                        name = name + ContactLookup.findContact(participant).getName() + " " + context.getString(2131951696) + " ";
                    }
                    else if (i == last) {
                        name = name + ContactLookup.findContact(participant).getName();
                    }
                    else {
                        name = name + ContactLookup.findContact(participant).getName() + ", ";
                    }
                }
                else if (i == secondLast) {
                    name = name + participant + " " + context.getString(2131951696) + " ";
                }
                else if (i == last) {
                    name = name + participant;
                }
                else {
                    name = name + participant + ", ";
                }
            }
        }
        return name;
    }

    /**
     * Turns a chat push into a notification after a chain of gates: the server chat config, the
     * local chat preference, the processed-id check (bypassed when b is true), the per-user chat
     * setting and the server mute flag. It then refreshes an open bubble showing the same session
     * and loads call entries when none are cached. It picks a display name and body text and hands
     * them either to an avatar load with NotificationTask and NotificationImageLoader callbacks or
     * to a ChatActionTask on chatExecutor. The mute check waits for a server response, so this
     * method blocks its thread.
     */
    public static void handleChatMessage(final Context context, final Map msg_data, final boolean b) {
        if (!UserSession.getBoolConfig(context, "MOBILE_ANDROID_CHAT_ENABLED", true)) {
            return;
        }

        final boolean value_1 = SharedPreferencesUtility.getBooleanSafe(context.getSharedPreferences(context.getString(2131952933), 0), context.getString(2131952929), true);
        final String session_id = (String) msg_data.get("session_id");
        final String timestamp = (String) msg_data.get("timestamp");
        // remote_names becomes " @ " plus session_name, else " @ " plus remote_names, else " @ "
        // alone; e.g. session_name "Team" gives " @ Team".
        String remote_names = msg_data.containsKey("session_name") ? " @ " + (String) msg_data.get("session_name") : " @ ";
        if (!msg_data.containsKey("session_name") && msg_data.containsKey("remote_names")) {
            remote_names = " @ " + (String) msg_data.get("remote_names");
        }
        if (!value_1) {
            Logger2.debug("Firebase", "chat disabled, skipping notification");
            return;
        }

        final String s_id = (String) msg_data.get("id");
        Logger2.debug("MyFirebaseMessagingService", "Message ID: " + s_id);
        final HashMap processed = MyFirebaseMessagingService.processedMessageIds;
        // b forces a message that was already handled to be shown again.
        if (processed.containsKey(s_id) && !b) {

            Logger2.debug("Firebase", "MessageMap contains this ID. skipping.");
        } else {
            Logger2.debug("Firebase", "MessageMap does not contain this ID. continuing.");
            if (!UserSession.isChatEnabledForUser(context)) {
                Logger2.debug("Firebase", "User chat disabled, skipping notification");
                return;
            }
            // The id is recorded before the mute check, so a muted message still counts as handled
            // and a repeat of the push is skipped.
            processed.put(s_id, Boolean.TRUE);
            String s3;
            // from_uid must be present; "1005@dom" becomes "1005", and a value without "@" is used
            // whole.
            if (((String) msg_data.get("from_uid")).contains("@")) {
                s3 = ((String) msg_data.get("from_uid")).substring(0, ((String) msg_data.get("from_uid")).indexOf("@"));
            } else {
                s3 = (String) msg_data.get("from_uid");
            }
            // isSessionMuted also returns true for a null or empty session id, so such messages
            // stop here.
            if (isSessionMuted(context, session_id)) {
                return;
            }

            // Only a bubble screen showing this exact session is refreshed.
            if (msg_data.containsKey("session_id") && ChatAndSmsDetailsBubbleActivity.instance != null) {
                final String openSessionId = (String) msg_data.get("session_id");
                if (openSessionId != null && openSessionId.equals(ChatAndSmsDetailsBubbleActivity.sessionId)) {
                    ChatAndSmsDetailsBubbleActivity.refreshMessages(true);
                }
            }
            final ArrayList entries = ContactCallEntry.entries;
            if (entries == null || entries.isEmpty()) {
                CallEventLogger.loadCallEntries(context);
            }
            final Contact contact = ContactLookup.findContact(s3);
            String display_name;
            if (contact != null) {
                display_name = contact.getDisplayName(context);
            } else {
                display_name = DisplayNameFormatter.format(s3);
            }
            String s4;
            // For "chat-media" the body becomes "New image" when media_type contains "image" and
            // "New video" otherwise, so media_type must then be present.
            if (((String) msg_data.get("type")).equals("chat-media")) {
                String s5 = "image";
                if (!((String) msg_data.get("media_type")).contains("image")) {
                    s5 = "video";
                }
                s4 = "New ".concat(s5);
            } else {
                s4 = (String) msg_data.get("text");
            }

            // The avatar path is taken only for a known contact with a non-empty photo URL when
            // image loading is allowed; every other case goes straight to the executor.
            if (contact != null && contact.getPhotoUrl() != null && !contact.getPhotoUrl().equals("") && ContactUtils.canLoadImages(context)) {
                final AvatarLoader a3 = new AvatarLoader(context);
                a3.mode = 0;
                a3.url = contact.getPhotoUrl();
                a3.listener = new NotificationTask(context, remote_names, display_name, s4, session_id, s3, timestamp, msg_data);
                a3.errorTarget = new NotificationImageLoader(context, remote_names, display_name, s4, session_id, s3, timestamp, msg_data);
                ContactUtils.loadAvatar(a3);
            } else {
                final ChatActionTask chatActionTask = new ChatActionTask(context, remote_names, display_name, s4, session_id, s3, timestamp, msg_data);
                MyFirebaseMessagingService.chatExecutor.submit(chatActionTask);
            }
        }
    }

    /**
     * Follows handleChatMessage for SMS and MMS pushes, keyed on from_num and also passing the
     * dialed number to its tasks. It skips the local chat preference and the per-user chat check.
     * An open matching session is refreshed only when that screen's socket is absent or connected.
     */
    public static void handleSmsMessage(final Context context, final Map msg_data, final boolean b) {
        if (!UserSession.getBoolConfig(context, "MOBILE_ANDROID_CHAT_ENABLED", true)) {
            return;
        }

        final String s = (String) msg_data.get("session_id");
        final String msg_id = (String) msg_data.get("id");
        final String timestamp = (String) msg_data.get("timestamp");
        // A missing "dialed" key gives null.
        final String default_dialled = (String) msg_data.getOrDefault("dialed", null);
        String remote_names = msg_data.containsKey("session_name") ? " @ " + (String) msg_data.get("session_name") : " @ ";
        if (!msg_data.containsKey("session_name") && msg_data.containsKey("remote_names")) {
            remote_names = " @ " + (String) msg_data.get("remote_names");
        }

        final HashMap processed = MyFirebaseMessagingService.processedMessageIds;
        if (processed.containsKey(msg_id) && !b) {

            Logger2.debug("Firebase", "MessageMap contains this ID. skipping.");
        } else {
            Logger2.debug("Firebase", "MessageMap does not contain this ID. continuing.");
            // Recorded before the mute check, as in the chat handler.
            processed.put(msg_id, Boolean.TRUE);
            String from_uid;
            if (((String) msg_data.get("from_num")).contains("@")) {
                from_uid = ((String) msg_data.get("from_num")).substring(0, ((String) msg_data.get("from_num")).indexOf("@"));
            } else {
                from_uid = (String) msg_data.get("from_num");
            }
            if (isSessionMuted(context, s)) {
                return;
            }
            if (msg_data.containsKey("session_id") && ChatAndSmsDetailsBubbleActivity.instance != null) {
                final Socket socket = ChatAndSmsDetailsBubbleActivity.socket;
                if (socket == null || socket.connected()) {
                    final String openSessionId = (String) msg_data.get("session_id");
                    if (openSessionId != null && openSessionId.equals(ChatAndSmsDetailsBubbleActivity.sessionId)) {
                        ChatAndSmsDetailsBubbleActivity.refreshMessages(true);
                    }
                }
            }
            final ArrayList entries = ContactCallEntry.entries;
            if (entries == null || entries.isEmpty()) {
                CallEventLogger.loadCallEntries(context);
            }
            final Contact contact = ContactLookup.findContact(from_uid);
            String display_name;
            if (contact != null) {
                display_name = contact.getDisplayName(context);
            } else {
                display_name = DisplayNameFormatter.format(from_uid);
            }
            String s2;
            // "mms" pushes get "New image" or "New video", so media_type must be present for them.
            if (((String) msg_data.get("type")).equals("mms")) {
                String s3 = "image";
                if (!((String) msg_data.get("media_type")).contains("image")) {
                    s3 = "video";
                }
                s2 = "New ".concat(s3);
            } else {
                s2 = (String) msg_data.get("text");
            }

            if (contact != null && contact.getPhotoUrl() != null && !contact.getPhotoUrl().equals("") && ContactUtils.canLoadImages(context)) {
                final AvatarLoader a3 = new AvatarLoader(context);
                a3.mode = 0;
                a3.url = contact.getPhotoUrl();
                a3.listener = new ImageNotificationTask(context, remote_names, display_name, s2, s, from_uid, timestamp, default_dialled, msg_data);
                a3.errorTarget = new AvatarImageTarget(context, remote_names, display_name, s2, s, from_uid, timestamp, default_dialled, msg_data);
                ContactUtils.loadAvatar(a3);
            } else {
                // With no usable photo, the notification work runs on chatExecutor.
                MyFirebaseMessagingService.chatExecutor.submit(new NotificationFetchRunnable(context, remote_names, display_name, s2, s, from_uid, timestamp, default_dialled, msg_data));
            }
        }
    }

    /**
     * Judges whether a stored cancellation matches this call id. It takes the first entry that
     * contains s as a substring and parses the milliseconds after its comma. E.g. entry "abc,5000"
     * checked at 5600 gives a gap of 600 and true; checked at 6200 it gives false; a stored time
     * later than now also gives false. No entry gives false, and an entry without a comma makes
     * parseLong read the whole string and throw NumberFormatException.
     */
    public static boolean isCallCancelled(final Context context, final String s) {
        final String f_value = SharedPreferencesUtility.getStringSafe(context.getSharedPreferences(context.getString(2131952933), 0), "call_id", null);
        String next = null;
        final ArrayList list = CallIdStore.parseList(f_value);
        if (list != null) {
            final Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                final String next2 = (String) iterator.next();
                if (next2.contains(s)) {
                    next = next2;
                    break;
                }
            }
        }
        if (next == null) {
            return false;
        }
        // a cancellation counts only if it was stored less than a second ago
        final long long1 = Long.parseLong(next.substring(next.indexOf(",") + 1));
        final long currentTimeMillis = System.currentTimeMillis();
        boolean b = false;
        if (long1 <= currentTimeMillis && currentTimeMillis - long1 < 1000L) {
            b = true;
        }
        Logger2.debug("MyFirebaseMsgService", "Call ID: " + s + " has been cancelled: " + b + " in set " + list.toString());
        return b;
    }

    /**
     * Asks the server whether a message session is muted. It loads the access token from encrypted
     * preferences when none is held, then reads every session for the user. It returns true only
     * when the matching entry's "muted" is "yes". No matching session or any failure gives false,
     * and a null or empty id gives true without a request. session_id is compared with equals, so
     * it matches only when the server sends it as a string.
     */
    public static boolean isSessionMuted(final Context context, final String s) {
        if (s != null && !s.equals("")) {
            if (ApiClient.accessToken == null || ApiClient.accessToken.equals("")) {
                final SharedPreferences b = SharedPreferencesUtility.createEncryptedPreferences(context);
                if (b != null) {
                    ApiClient.accessToken = SharedPreferencesUtility.getStringSafe(b, "accesstoken", "");
                }
            }
            final String string = "object=messagesession&action=read&format=json&domain=" + UserSession.getDomain() + "&user=" + UserSession.getUser();
            try {
                final JSONArray jsonArray = new JSONArray(ApiClient.requestWithTimeouts(UserSession.instance.baseUrl, string, new RequestOptions(-1, 4), 12000, 40000, true, VolleyUtility.getHeaders(context)));
                for(int i = 0; i < jsonArray.length(); ++i) {
                    final JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject.get("session_id").equals(s)) {
                        final String string_2 = jsonObject.getString("muted");
                        Logger2.debug("Message Session Muted", string_2);
                        return string_2.equals("yes");
                    }
                }
                return false;
            }
            catch (Exception ex) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        Logger2.debug("Firebase Messaging", "onCreate");
    }

    @Override
    public final void onDestroy() {
        Logger2.debug("MyFirebaseMsgService", "onDestroy");
        super.onDestroy();
    }

    /**
     * Runs for each push. It stops unless the "logged_in" preference is true (absent counts as
     * true), tags crash reports with user@domain@device and reloads UserSession.instance. It then
     * dispatches on the data payload in this order: alert "call", type chat or chat-media, type
     * sms or mms, alert "cancel", alert "token_refresh". The first match wins, so a call alert is
     * handled as a call whatever its type. A payload with no data entries skips all dispatch.
     */
    @Override
    public final void onMessageReceived(final RemoteMessage remote_msg) {
        Logger2.debug("MyFirebaseMsgService", "From: " + remote_msg.getFrom());

        Logger2.debug("MyFirebaseMsgService", remote_msg.toString());

        final StringBuilder msg_priority = new StringBuilder("Original priority: ");
        Logger2.debug("MyFirebaseMsgService", msg_priority.append(remote_msg.getOriginalPriority()).append(", Priority: ").append(remote_msg.getPriority()).toString());

        final boolean value_1 = SharedPreferencesUtility.getBooleanSafe(PreferenceManager.getDefaultSharedPreferences(this), "logged_in", true);
        Logger2.debug("MyFirebaseMsgService", "logged_in: " + value_1);
        if (!value_1) {
            return;
        }

        final String uid = UserSession.getUser() + "@" + UserSession.getDomain() + "@" + UserSession.getDeviceId();
        Logger2.verbose("MyFirebaseService", "Crashlytics onMessageReceived uId=" + uid);

        // The crash-reporting user id is set only when a user name is known.
        if (!UserSession.getUser().equals("")) {
            CrashlyticsFacade.getInstance().setUserId(uid);
        }
        // Every push reloads the session, so the handlers below read a fresh baseUrl, user and
        // domain.
        UserSession.instance = CallEventLogger.loadSession(this);
        if (remote_msg.getData().size() > 0) {

            // The alert and the whole payload go to the crash log before dispatch, so a crash
            // while handling a push records what arrived.
            final String formatted_debug_message = String.format("%s - %s - %s", "onMessageReceived", remote_msg.getData().get("alert"), String.valueOf(remote_msg.getData()));
            CrashlyticsFacade.getInstance().log(formatted_debug_message);
            Logger2.debug("MyFirebaseMsgService", "Message data payload: " + remote_msg.getData());

            if (remote_msg.getData().containsKey("alert") && remote_msg.getData().get("alert").equals("call")) {
                Logger2.debug("MyFirebaseMsgService", "registerToLinphone");
                Logger2.debug("MyFirebaseMsgService", "Looper.prepare()");
                try {
                    // Looper.prepare throws when this thread already has a Looper; that is caught,
                    // so a later call push on the same thread carries on.
                    Looper.prepare();
                }
                catch (Exception ex) {
                    Logger2.warn("MyFirebaseMsgService", "Looper.prepare() failed but caught");
                }
                // The SIP core is created on demand; if it is still null afterwards, the
                // registration step is skipped.
                if (LinphoneManager.getCore() == null) {
                    Logger2.debug("MyFirebaseMsgService", "registerToLinphone: Creating LinphoneManager");
                    LinphoneManager.createAndStart(this, true);
                } else {
                    Logger2.debug("MyFirebaseMsgService", "registerToLinphone: LinphoneManager.createAndStart lc != null ");
                }
                final Core lc_2 = LinphoneManager.getCore();
                if (lc_2 == null) {
                    Logger2.debug("MyFirebaseMsgService", "LinphoneManager still null");
                } else {
                    final Account default_account = lc_2.getDefaultAccount();
                    // A core without a default account throws NullPointerException here, which
                    // ends handling of this push.
                    Objects.requireNonNull(default_account);
                    // The params are cloned, changed and set back rather than edited in place;
                    // registration is switched on only when it is off.
                    final AccountParams account_params = default_account.getParams().clone();
                    if (!account_params.isRegisterEnabled()) {
                        account_params.setRegisterEnabled(true);
                        final Account defaultAccount_val = lc_2.getDefaultAccount();
                        Objects.requireNonNull(defaultAccount_val);
                        defaultAccount_val.setParams(account_params);
                        Logger2.debug("MyFirebaseMsgService", "New Registration sent");
                    } else {
                        Logger2.debug("MyFirebaseMsgService", "Register enabled Already");
                    }
                }
                // startService runs unless LinphoneService is ready and the keyguard is locked, so
                // a ready service on an unlocked device is started again.
                serviceCheck: {
                    if (LinphoneService.isReady()) {
                        final boolean appInForeground = NotificationUtility.appInForeground;
                        final boolean device_is_locked = ((KeyguardManager) this.getSystemService("keyguard")).isKeyguardLocked();
                        Logger2.debug("com.lanralin.snapmobileandroid.utilities.g", "Is device locked: " + device_is_locked);
                        if (device_is_locked) {
                            Logger2.info("Linphone service is ready , proceed ahead....");
                            break serviceCheck;
                        }
                    }
                    Logger2.info("Start Linphone service because it's not ready");
                    this.startService(new Intent("android.intent.action.MAIN").setClass(this, LinphoneService.class));
                }
                Logger2.debug("Call notification payload", remote_msg.getData().toString());
                Logger2.breadcrumb("MyFirebaseMsgService", "handleIncomingCall start of method");

                // The call is passed on only when RECORD_AUDIO is granted.
                final boolean v23 = this.getPackageManager().checkPermission("android.permission.RECORD_AUDIO", this.getPackageName()) == PackageManager.PERMISSION_GRANTED;

                Logger2.debug("MyFirebaseMsgService", "canRecordAudio " + v23);
                boolean v41;
                // This foreground state is stored on the instance and logged; the branch below
                // does not depend on it.
                if (LinphoneService.isRunning() && LinphoneService.inForeground) {
                    v41 = true;
                } else {
                    v41 = false;
                }
                Logger2.debug("MyFirebaseMsgService", "isInForeground: " + v41);
                this.inForegroundWhenCallReceived = v41;
                Logger2.debug("MyFirebaseMsgService", "inForegroundWhenCallReceived " + this.inForegroundWhenCallReceived);
                final Map msg_data = remote_msg.getData();
                Logger2.debug("MyFirebaseMsgService", "handleIncomingCall data = " + msg_data.toString());
                final Map<String, String> data = remote_msg.getData();
                String callId = data.get("callId");
                Logger2.debug("MyFirebaseMsgService", "callId = " + callId);
                // "timestamp_push" only feeds the latency log: sent at 1000 and received at 4500
                // logs 3 seconds, since integer division drops the remainder. A bad value is
                // printed and ignored.
                if (data.containsKey("timestamp_push")) {
                    try {
                        final long long1 = Long.parseLong(data.get("timestamp_push"));
                        final Date date = new Date();
                        date.setTime(long1);
                        final long msec = System.currentTimeMillis();
                        final Date date2 = new Date();
                        date2.setTime(msec);
                        final String v11 = "Firebase push for call id " + callId + " sent from ns-api at " + date + " (" + long1 + " ms) and received by SMA at " + date2 + " (" + msec + " ms)";
                        Logger2.debug("MyFirebaseMsgService", "Firebase performance readable string: " + v11);
                        Logger2.debug("MyFirebaseMsgService", "Firebase performance seconds: " + (msec - long1) / 1000L);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                boolean has_param;
                // isCallCancelled decides this from the stored cancellation list; a null callId is
                // never treated as cancelled.
                if (callId != null && isCallCancelled(this, callId)) {
                    has_param = true;
                } else {
                    has_param = false;
                }
                String v57;
                if (has_param) {
                    v57 = "yes";
                } else {
                    v57 = "no";
                }
                Logger2.debug("hasBeenCancelled ", v57);
                if (v23 && !has_param) {
                    Logger2.debug("MyFirebaseMsgService", "proceeding through !inForegroundWhenCallReceived && canRecordAudio && !hasBeenCancelled");
                    // Power state is only logged, and each version check keeps a call on the API
                    // levels where that method exists.
                    final PowerManager powerManager = (PowerManager) this.getSystemService("power");
                    Logger2.debug("MyFirebaseMsgService", "POWERMANAGER DATA DUMP");
                    Logger2.debug("MyFirebaseMsgService", "Is ignoring battery optimizations (true means app can avert Doze mode) : " + powerManager.isIgnoringBatteryOptimizations(this.getPackageName()));
                    Logger2.debug("MyFirebaseMsgService", "Is in power save mode: " + powerManager.isPowerSaveMode());
                    final StringBuilder append = new StringBuilder("Is device idle: ").append(powerManager.isDeviceIdleMode()).append(", is device light idle: ");
                    final int sdkInt = Build.VERSION.SDK_INT;
                    Object str2;
                    if (sdkInt >= 33) {
                        str2 = Boolean.valueOf(powerManager.isDeviceLightIdleMode());
                    }
                    else {
                        str2 = "false, not Android 33+";
                    }
                    Logger2.debug("MyFirebaseMsgService", append.append(str2).toString());
                    final StringBuilder append2 = new StringBuilder("Is exempt from low power standby: ");
                    Object str3;
                    if (sdkInt >= 34) {
                        str3 = Boolean.valueOf(powerManager.isExemptFromLowPowerStandby());
                    }
                    else {
                        str3 = "false, not Android 34+";
                    }
                    Logger2.debug("MyFirebaseMsgService", append2.append(str3).toString());
                    final StringBuilder append3 = new StringBuilder("Is low power standby enabled: ");
                    Object str4;
                    if (sdkInt >= 33) {
                        str4 = Boolean.valueOf(powerManager.isLowPowerStandbyEnabled());
                    }
                    else {
                        str4 = "false, not Android 33+";
                    }
                    Logger2.debug("MyFirebaseMsgService", append3.append(str4).toString());
                    Logger2.debug("MyFirebaseMsgService", "Is interactive: " + powerManager.isInteractive());
                    Logger2.debug("MyFirebaseMsgService", "END POWERMANAGER DATA DUMP");
                    final String phoneNumber = data.get("phonenumber");
                    final String callerName = data.get("callername");
                    // A missing callId falls back to the phone number, so the later connection and
                    // notification lookups key on the number.
                    if (callId == null) {
                        Logger2.debug("MyFirebaseMsgService", "callId is null here, is this ok? setting to phoneNumber value");
                        callId = phoneNumber;
                    }

                    Logger2.debug("MyFirebaseMsgService", "Actual telephony values, number: " + phoneNumber + ", caller name: " + callerName + ", call id: " + callId + "\nfindContact : " + ((ContactLookup.findContact(phoneNumber) != null) ? ContactLookup.findContact(phoneNumber).getDisplayName(this) : "find Contact is null"));
                    Logger2.debug("MyFirebaseMsgService", "pre createTelephonyConnection");
                    Logger2.debug("MyFirebaseMsgService", "createTelephonyConnection -- number: " + phoneNumber + ", caller name: " + callerName + ", call id: " + callId);

                    Logger2.debug("MyFirebaseMsgService", "Pre  ContactLookup.findContact " + phoneNumber);
                    final Contact display_name_holder = ContactLookup.findContact(phoneNumber);
                    Logger2.debug("MyFirebaseMsgService", "Post  ContactLookup.findContact " + phoneNumber + "\nUser : " + ((display_name_holder != null) ? display_name_holder.getDisplayName(this) : "user is null"));
                    String myDisplayName4TelephonyConnection;
                    // Display name order: the contact's display name, then the pushed caller name,
                    // then the raw number when both are null or empty.
                    if (display_name_holder != null) {
                        myDisplayName4TelephonyConnection = display_name_holder.getDisplayName(this);
                    } else {
                        myDisplayName4TelephonyConnection = callerName;
                    }
                    if (myDisplayName4TelephonyConnection == null || myDisplayName4TelephonyConnection.equals("")) {
                        myDisplayName4TelephonyConnection = phoneNumber;
                    }
                    Logger2.debug("MyFirebaseMsgService", "createTelephonyConnection  displayName=" + myDisplayName4TelephonyConnection);
                    // An existing connection for this call is marked initialized and ringing again
                    // with VoIP audio, and no second connection is added.
                    if (TelephonyConnectionManager.getTelephonyConnectionForCallId(callId, phoneNumber) != null) {
                        final Connection conn = TelephonyConnectionManager.getTelephonyConnectionForCallId(callId, phoneNumber);
                        conn.setInitialized();
                        conn.setRinging();
                        conn.setAudioModeIsVoip(true);
                        Logger2.debug("MyFirebaseMsgService", "There is already a connection with this address with call ID " + callId + "pattern, aborting...");
                    } else if (LinphoneManager.hasTelephonyConnection(phoneNumber, callId)) {
                        Logger2.debug("MyFirebaseMsgService", "There is already an existing telephony connection for this call, likely posted in LinphoneManager. NOT adding call to telephony system.");
                    } else {
                        // The incoming-call notification is shown first; telecom is told about the
                        // call only when LinphoneActivity is not active.
                        NotificationUtility.showIncomingCallNotification(this, phoneNumber, myDisplayName4TelephonyConnection, callId, false);
                        if (!LinphoneActivity.isActive()) {
                            final TelecomManager telecom_mgr = (TelecomManager) this.getSystemService("telecom");
                            // The account may be created and registered here the first time a call
                            // arrives.
                            final PhoneAccount phone_account_1 = getOrCreatePhoneAccount(this);
                            PhoneAccountHandle phone_account_handle;
                            if (phone_account_1 != null) {
                                phone_account_handle = phone_account_1.getAccountHandle();
                            }
                            else {
                                phone_account_handle = new PhoneAccountHandle(new ComponentName(this, MyConnectionService.class), "DigitalPhone");
                            }
                            // The outer bundle carries the SIP address and account handle; caller
                            // details travel in the nested INCOMING_CALL_EXTRAS bundle, which
                            // telecom passes to the connection service with the request.
                            final Bundle incomingCallExtras = new Bundle();
                            final Bundle phone_account_extras = new Bundle();
                            // The address uses the sip scheme, the only one the account supports;
                            // number "1005" gives "sip:1005".
                            incomingCallExtras.putParcelable("android.telecom.extra.INCOMING_CALL_ADDRESS", Uri.fromParts("sip", phoneNumber, null));
                            incomingCallExtras.putParcelable("android.telecom.extra.PHONE_ACCOUNT_HANDLE", phone_account_handle);
                            phone_account_extras.putString("EXTRA_CALLER_NAME", myDisplayName4TelephonyConnection);
                            phone_account_extras.putString("EXTRA_CALLER_NUMBER", phoneNumber);
                            phone_account_extras.putString("EXTRAS_PUSH_CALLERNAME", callerName);
                            phone_account_extras.putString("EXTRAS_CALL_ID", callId);
                            phone_account_extras.putBoolean("PUSH_CALL", true);
                            incomingCallExtras.putParcelable("android.telecom.extra.INCOMING_CALL_EXTRAS", phone_account_extras);
                            // Telecom then asks the handle's component, MyConnectionService, for
                            // the incoming connection.
                            telecom_mgr.addNewIncomingCall(phone_account_handle, incomingCallExtras);
                            Logger2.debug("MyFirebaseMsgService", "Call passed to telephony system with extras: " + incomingCallExtras);
                        }
                    }
                    Logger2.debug("MyFirebaseMsgService", "post createTelephonyConnection");

                }
                else if (!v23) {
                    Logger2.debug("MyFirebaseMsgService", "handleIncomingCall - canRecordAudio is false");
                }
                else if (has_param) {
                    // The cancellation arrived before this call push; its stored entry is removed
                    // once it has stopped the call.
                    Logger2.debug("MyFirebaseMsgService", "This callId came in before the actual call -- aborting");
                    updateCallIdSet(this, callId, false);
                }
                else {
                    Logger2.debug("MyFirebaseMsgService", "handleIncomingCall - LinphoneService.inForeground is true");
                }
            }
            else if (remote_msg.getData().containsKey("type") && (remote_msg.getData().get("type").equals("chat") || remote_msg.getData().get("type").equals("chat-media")))
            {
                handleChatMessage(this, remote_msg.getData(), false);
            }
            else if (remote_msg.getData().containsKey("type") && (remote_msg.getData().get("type").equals("sms") || remote_msg.getData().get("type").equals("mms")))
            {
                handleSmsMessage(this, remote_msg.getData(), false);
            }
            else if (remote_msg.getData().containsKey("alert") && remote_msg.getData().get("alert").equals("cancel")) {
                // Stops and closes a ringing CallIncomingActivity, cancels call notifications and
                // connections, clears call tracking, and shows a missed-call notification only
                // when "missed_call" is exactly "1".
                final String call_id = remote_msg.getData().get("callId");
                final String sms_number = remote_msg.getData().get("number");
                final boolean v125 = remote_msg.getData().containsKey("missed_call") && remote_msg.getData().get("missed_call").equals("1");

                Logger2.debug("MyFirebaseMsgService", "Cancellation push received with call ID: " + call_id);

                if (CallIncomingActivity.isActive()) {
                    Logger2.debug("MyFirebaseMsgService", "CallIncomingActivity instantiated, finishing");
                    CallIncomingActivity.instance.stopRinging2();
                    Logger2.debug("MyFirebaseMsgService", "handleCancelCallNotification CallIncomingActivity.instance().stopRinging()");
                    CallIncomingActivity.instance.finish();
                } else {
                    Logger2.debug("MyFirebaseMsgService", "handleCancelCallNotification !CallIncomingActivity.isInstantiated()");
                }
                // With a call id, only that call and the calls linked to it are cancelled; without
                // one, every pending and linked call notification is cancelled and both registries
                // are cleared.
                if (call_id != null) {
                    Logger2.debug("MyFirebaseMsgService", "Specific call ID received, cancelling this call only");
                    Logger2.debug("MyFirebaseMsgService", "Rejecting incoming call notification for call id ".concat(call_id));
                    final NotificationManagerCompat v94 = NotificationManagerCompat.from(this);
                    v94.cancel(ContactUtils.notificationId(call_id));
                    final HashMap linkedCalls = CallNotificationRegistry.linkedCalls;
                    final Iterator<String> iterator = ((Set<String>) linkedCalls.keySet()).iterator();
                    while (iterator.hasNext()) {
                        final String next = iterator.next();
                        // Each linkedCalls entry whose value is the cancelled id has its
                        // notification cancelled, its entry removed and its connection dropped.
                        if (((String) linkedCalls.get(next)).equals(call_id)) {
                            v94.cancel(ContactUtils.notificationId(next));
                            // removed through the iterator while the key set is being walked
                            iterator.remove();
                            TelephonyConnectionManager.removeTelephonyConnectionForCallId(next, "");
                        }
                    }
                    // pendingCalls maps number to call id, so the entry is removed by its value.
                    CallNotificationRegistry.pendingCalls.values().remove(call_id);
                    TelephonyConnectionManager.removeTelephonyConnectionForCallId(call_id, "");
                    // Recording the cancellation with a timestamp lets isCallCancelled stop a call
                    // push with this id that arrives within a second.
                    updateCallIdSet(this, call_id, true);
                } else {
                    Logger2.debug("MyFirebaseMsgService", "Invalid call id provided, cancelling all calls");
                    final NotificationManagerCompat v105 = NotificationManagerCompat.from(this);
                    // Here notifications are cancelled by the map's values, while the linkedCalls
                    // loop below cancels by key.
                    for (final String next2 : (Set<String>) CallNotificationRegistry.pendingCalls.keySet()) {
                        final HashMap pendingCalls = CallNotificationRegistry.pendingCalls;
                        Logger2.debug("MyFirebaseMsgService", "Rejecting incoming call notification for call id " + (String) pendingCalls.get(next2));
                        v105.cancel(ContactUtils.notificationId((String) pendingCalls.get(next2)));
                    }
                    for (final String next3 : (Set<String>) CallNotificationRegistry.linkedCalls.keySet()) {
                        Logger2.debug("MyFirebaseMsgService", "Rejecting incoming call notification for call id " + next3);
                        v105.cancel(ContactUtils.notificationId(next3));
                    }
                    CallNotificationRegistry.pendingCalls.clear();
                    CallNotificationRegistry.linkedCalls.clear();
                }
                // Both branches end by clearing the call tracker and the session's active calls,
                // so all tracked calls are dropped even when one id was named.
                CallTracker.getInstance().clear();
                UserSession.instance.activeCalls.clear();
                if (v125) {
                    Logger2.debug("MyFirebaseMsgService", "CANCEL push says that call was missed, showing missed call notification");
                    // The title comes from one string resource, and the text is another resource
                    // followed by the caller's name.
                    final String string_3 = this.getString(2131952363);
                    // Each missed call names its own caller, looked up by the pushed number.
                    MyFirebaseMessagingService.lastCallerName = null;
                    final String cachedName = MyFirebaseMessagingService.lastCallerName;
                    if (cachedName == null || cachedName.equals("")) {
                        final ArrayList entries = ContactCallEntry.entries;
                        if (entries == null || entries.isEmpty()) {
                            CallEventLogger.loadCallEntries(this);
                        }
                        // The pushed "number" identifies the caller: a matching contact gives its
                        // formatted display name, otherwise a fallback string resource is used.
                        final Contact contact2 = ContactLookup.findContact(sms_number);
                        if (contact2 != null) {
                            MyFirebaseMessagingService.lastCallerName = DisplayNameFormatter.format(contact2.getDisplayName(this));
                        }
                        else {
                            MyFirebaseMessagingService.lastCallerName = this.getString(2131952912);
                        }
                    }
                    final String t5 = this.getString(2131952364) + " " + MyFirebaseMessagingService.lastCallerName;
                    Logger2.debug("MyFirebaseMsgService", "Missed call notification, title: " + string_3 + ", message: " + t5 + ", from uid: " + sms_number + ", call id: " + call_id);
                    NotificationUtility.showMissedCallNotification(this, string_3, t5, sms_number, call_id);
                }
                else {
                    Logger2.debug("MyFirebaseMsgService", "CANCEL push says that call was NOT missed, not displaying a notification");
                }
            }
            else if (remote_msg.getData().containsKey("alert") && remote_msg.getData().get("alert").equals("token_refresh")) {
                // A "token_refresh" alert makes VolleyUtility refresh the auth tokens.
                Logger2.debug("MyFirebaseMsgService", "Refreshing auth tokens in VolleyUtility");
                VolleyUtility.refreshTokens(this, false);
            }
        }

        // A notification part, when the push has one, is only logged.
        if (remote_msg.getNotification() != null) {
            final StringBuilder v162 = new StringBuilder("Message Notification Body: ");
            Logger2.debug("MyFirebaseMsgService", v162.append(remote_msg.getNotification().getBody()).toString());
        }
    }

    /**
     * Stores each new registration token under "firebase_id" in the default preferences, then
     * hands it to a TaskRunnable on LinphoneActivity.executor. apply updates the in-memory
     * preferences at once and writes to disk later.
     */
    @Override
    public final void onNewToken(final String s) {
        Logger2.debug("MyFirebaseMsgService", "Firebase Debug onNewToken called!");
        PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).edit().putString("firebase_id", s).apply();
        Logger2.debug("MyFirebaseMsgService", "Refreshed token received");
        LinphoneActivity.executor.submit(new TaskRunnable(s, this, 17));
    }
}
