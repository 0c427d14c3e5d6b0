/*
 * Builds and posts call-related notifications and tracks them through the shared maps in
 * CallNotificationRegistry. onShowIncomingCallUi is the entry point for a ringing call. It either
 * starts CallIncomingActivity directly, or it calls showIncomingCallNotification, which records
 * number→call id in callIdsByNumber, and then schedules CallNotificationTask runnables on the
 * three main-thread handlers. cancelAllCallNotifications and removeCallHandlers undo that state:
 * they cancel notifications derived from the registry ids, clear both maps, drop pending runnables
 * and stop the foreground service when no calls remain. showMissedCallNotification works on its
 * own, persisting seen call ids and per-message counts in shared preferences.
 */
package com.lanralin.snapmobileandroid.utilities;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import app.listeners.LinphoneManager;
import config.AppConfigManager;
import logging.Logger2;
import service.ForegroundServiceController;
import app.session.Contact;
import app.session.UserSession;
import app.contacts.ContactUtils;
import com.lanralin.snapmobileandroid.objects.CallNotificationRegistry;
import com.lanralin.snapmobileandroid.utilities.services.MyConnectionService;
import com.lanralin.snapmobileandroid.utilities.services.MyFirebaseMessagingService;
import com.lanralin.snapmobileandroid.utilities.services.RejectCallReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.linphone.LinphoneActivity;
import org.linphone.LinphoneService;
import org.linphone.call.CallActivity;
import org.linphone.call.CallIncomingActivity;
import org.linphone.core.Call;
import org.linphone.core.Core;

public abstract class NotificationUtility {

    /**
     * Main-looper handlers, so each posted CallNotificationTask runs on the UI thread;
     * onShowIncomingCallUi posts to all three and removeCallHandlers empties all three.
     */
    public static final Handler timeoutHandler = new Handler(Looper.getMainLooper());
    public static final Handler retryHandler = new Handler(Looper.getMainLooper());
    public static final Handler pollHandler = new Handler(Looper.getMainLooper());

    /**
     * Snapshot of isAppInForeground() taken each time onShowIncomingCallUi runs; nothing else in
     * this file refreshes it.
     */
    public static boolean appInForeground = false;

    /**
     * True when either registry map holds at least one entry: callIdsByNumber, filled when
     * showIncomingCallNotification posts, or pendingCallIds. A null map or key set counts as
     * empty.
     */
    public static boolean hasActiveCallNotifications() {
        var ongoingCallNumbers = CallNotificationRegistry.callIdsByNumber;

        if (ongoingCallNumbers != null && ongoingCallNumbers.keySet() != null && ongoingCallNumbers.keySet().size() > 0) {
            return true;
        } var pendingCallIds = CallNotificationRegistry.pendingCallIds;

        return pendingCallIds != null && pendingCallIds.keySet() != null && pendingCallIds.keySet().size() > 0;
    }

    /**
     * Looks at the call the core would act on: the current call, or the first listed call when
     * none is current. With no core or no calls the argument is returned unchanged, so the caller
     * picks the answer for the idle case; otherwise true means the call log's call id is null or
     * empty.
     */
    public static boolean isInvalidCall(boolean returnValue) {
        Core core = LinphoneManager.getCore();

        if (core == null || core.getCallsNb() == 0) {
            return returnValue;
        }

        Call call;
        if (core.getCurrentCall() == null) {
            call = core.getCalls()[0];
        } else {
            call = core.getCurrentCall();
        }

        Log.d("com.lanralin.snapmobileandroid.utilities.g", "isInvalidCall: getCallId : " + call.getCallLog().getCallId());
        return call.getCallLog().getCallId() == null || call.getCallLog().getCallId().equals("");
    }

    /**
     * Cancels every incoming-call notification the registry knows about, then clears both maps, so
     * hasActiveCallNotifications reports false afterwards.
     */
    public static void cancelAllCallNotifications(Context context) {
        NotificationManagerCompat messageNotificationCanceller = NotificationManagerCompat.from(context);
        Log.d("com.lanralin.snapmobileandroid.utilities.g", "cancelAllCallNotifications: Called : ");

        // The id is computed from the stored call id, the same way showIncomingCallNotification
        // computes the id it posts under, so cancel hits that notification.
        for (String phoneNumber : CallNotificationRegistry.callIdsByNumber.keySet()) {
            String callId = CallNotificationRegistry.callIdsByNumber.get(phoneNumber);
            Logger2.info("com.lanralin.snapmobileandroid.utilities.g", "Rejecting incoming call notification for call id " + callId);
            int hash = ContactUtils.notificationId(callId);
            messageNotificationCanceller.cancel(hash);
        }

        // For pendingCallIds the key itself is passed to ContactUtils.notificationId.
        for (String phoneNumber : CallNotificationRegistry.pendingCallIds.keySet()) {
            Logger2.info("com.lanralin.snapmobileandroid.utilities.g", "Rejecting incoming call notification for call id " + phoneNumber);
            int hash = ContactUtils.notificationId(phoneNumber);
            messageNotificationCanceller.cancel(hash);
        }

        // The connection is released only when a MyConnectionService instance exists.
        if (MyConnectionService.instance != null) {
            MyConnectionService.instance.releaseConnection();
        }

        // Both maps are cleared only after the two loops finish, so neither key set changes while
        // it is being iterated.
        CallNotificationRegistry.callIdsByNumber.clear();
        CallNotificationRegistry.pendingCallIds.clear();
    }

    /**
     * A null token matches every queued runnable and message, so this drops all pending
     * CallNotificationTask instances that onShowIncomingCallUi posted.
     */
    public static void removeCallHandlers() {
        Logger2.info("com.lanralin.snapmobileandroid.utilities.g", "Removing call handlers because there are no more active calls");

        timeoutHandler.removeCallbacksAndMessages(null);
        retryHandler.removeCallbacksAndMessages(null);
        pollHandler.removeCallbacksAndMessages(null);

        Core core = LinphoneManager.getCore();

        // The foreground service is stopped only when LinphoneService is running and the core
        // reports zero calls. A RuntimeException from these checks is logged and swallowed, and
        // the handler cleanup above still stands.
        try {
            if (LinphoneService.isRunning() && core != null && core.getCallsNb() == 0) {
                ForegroundServiceController.stopService();
            }
        } catch (RuntimeException ignored) {
            Logger2.info("NotificationUtility", "Unable to stop linphone service as it's not instantiated yet");
        }

    }

    /**
     * Posts or updates a missed-call notification, skipped entirely when call history is disabled.
     * Each call id is shown at most once, and missed calls with the same message collapse into one
     * notification whose text carries a count.
     */
    public static void showMissedCallNotification(
            Context context,
            String title,
            String message,
            String fromUid,
            String callId
    ) {
        if (!UserSession.isCallHistoryEnabled(context)) return;

        // Any null argument, or a message containing the text "null", aborts before anything is
        // written.
        if (message == null || message.contains("null") || title == null || fromUid == null || callId == null) {
            Logger2.info("com.lanralin.snapmobileandroid.utilities.g", "Invalid inputs, title: " + title + ", message: " + message + ", from uid: " + fromUid + ", and call id: " + callId);
            return;
        }

        // Seen call ids persist under missed_call_notification_ids as a Gson-encoded string list;
        // a missing key starts an empty list.
        var sharedPrefs = context.getSharedPreferences(context.getString(2131952933), Context.MODE_PRIVATE);
        var json = SharedPreferencesUtility.getStringSafe(sharedPrefs, "missed_call_notification_ids", null);
        ArrayList<String> callIds;
        if (json == null) {
            callIds = new ArrayList<>();
        } else {
            callIds = new Gson().fromJson(json, new TypeToken<ArrayList<String>>() {}.getType());
        }

        // A duplicate call id shows nothing. The new id is saved before the permission check
        // below, so a call missed while notifications are denied is still marked as handled.
        if (callIds.contains(callId)) {
            Logger2.info("com.lanralin.snapmobileandroid.utilities.g", "Already notified for call id **" + callId + "** -- aborting");
            return;
        }
        callIds.add(callId);

        sharedPrefs.edit().putString("missed_call_notification_ids", new Gson().toJson(callIds)).apply();

        // Casting the current time in ms to int keeps only the low 32 bits, so the value wraps and
        // may be negative. It is only an entry in the count list, not the notification id.
        int messageId = Long.valueOf(System.currentTimeMillis()).intValue();

        var notificationPrefs = context.getSharedPreferences(context.getString(2131952933), Context.MODE_PRIVATE);
        var notificationMapJson = SharedPreferencesUtility.getStringSafe(notificationPrefs, "missed_call_notifications", null);

        Logger2.info("GsonUtility", "Putting caller id **" + "call" + "** and message id **" + messageId + "** into map");
        Map<String, ArrayList<Integer>> missedCallNotificationMap;
        if (notificationMapJson == null) {
            missedCallNotificationMap = new HashMap<>();
        } else {
            missedCallNotificationMap = new Gson().fromJson(notificationMapJson, new TypeToken<HashMap<String, ArrayList<Integer>>>() {}.getType());
        }
        if (missedCallNotificationMap == null) {
            missedCallNotificationMap = new HashMap<>();
        }

        // The map is keyed by message text and holds one entry per missed call. Example: the third
        // missed call with message M finds two stored entries and adds a third, and the text below
        // becomes "M (3)".
        var messageIds = missedCallNotificationMap.get(message);
        if (messageIds == null) {
            messageIds = new ArrayList<>();
        }

        messageIds.add(messageId);
        missedCallNotificationMap.put(message, messageIds);
        Logger2.info("GsonUtility", "notification map: " + missedCallNotificationMap.toString());

        notificationPrefs.edit().putString("missed_call_notifications", new Gson().toJson(missedCallNotificationMap)).apply();

        String contentText = message;
        if (messageIds.size() > 1) {
            contentText = message + " (" + messageIds.size() + ")";
        }

        // Tapping opens LinphoneActivity with starting_screen=call_history; SINGLE_TOP reuses an
        // instance already on top instead of stacking a new one.
        Intent mIntent = new Intent(context.getApplicationContext(), LinphoneActivity.class);
        mIntent.putExtra("starting_screen", "call_history");
        mIntent.setAction(Intent.ACTION_MAIN);
        mIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        mIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

        // Every missed-call notification uses request code 222, so they share one PendingIntent
        // whose extras FLAG_UPDATE_CURRENT rewrites; FLAG_IMMUTABLE stops the sender from altering
        // the intent.
        final int uniqueNotifierId = 222;

        int pendingIntentFlag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        PendingIntent contentIntent = PendingIntent.getActivity(context.getApplicationContext(), uniqueNotifierId, mIntent, pendingIntentFlag);

        // Posted on channel "0" and grouped by the caller uid, with this notification as the group
        // summary. Defaults -1 means all of sound, vibration and lights, and priority 2 is the
        // highest NotificationCompat priority.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext(), "0");
        builder.setSmallIcon(2131231383);
        builder.setContentTitle(title);
        builder.setContentText(contentText);
        builder.setContentIntent(contentIntent);
        builder.setBadgeIconType(1);
        builder.setCategory("missed_call");
        // Dismissed when tapped.
        builder.setAutoCancel(true);
        builder.setWhen(System.currentTimeMillis());
        builder.setDefaults(-1);
        builder.setGroup(fromUid);
        builder.setGroupSummary(true);
        builder.setGroupAlertBehavior(0);
        builder.setPriority(2);

        Context appContext = context.getApplicationContext();

        NotificationManagerCompat messageNotificationCanceller = NotificationManagerCompat.from(appContext);
        try {
            // Without POST_NOTIFICATIONS nothing is posted and no error is raised. The id is
            // message.hashCode(), so a later missed call with the same message replaces this
            // notification with the updated count instead of adding another.
            if (ContextCompat.checkSelfPermission(context, "android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED) {
                int notificationId = message.hashCode();
                messageNotificationCanceller.notify(notificationId, builder.build());
            }

        } catch (Exception e) {
            e.printStackTrace();
            Logger2.error("com.lanralin.snapmobileandroid.utilities.g", "Error displaying missed call notification");
        }
    }

    /**
     * Creates the CallChannel channel, wakes the screen and posts an ongoing, insistent
     * incoming-call notification with answer and reject actions, then records number→call id in
     * callIdsByNumber. No second notification is posted for a number or call id already in that
     * map.
     */
    public static void showIncomingCallNotification(
            Context context,
            String telephoneNumber,
            String callerName,
            String callId,
            boolean alsoShowActivity
    ) {
        Logger2.info("MyConnection onShowIncomingCallUi", "Pre createNotificationChannel");

        String NOTIFICATION_CHANNEL_ID = "CallChannel";
        Logger2.info("createNotificationChannel", "Creating notification channel for Firebase call notifications");
        int importance = NotificationManager.IMPORTANCE_HIGH;
        // The channel is rebuilt on every call. Android does not change the sound or vibration of
        // a channel id that already exists, so edits to those settings here take effect only for a
        // channel not yet created.
        final NotificationChannel serviceChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, context.getString(2131951767), importance);
        Logger2.info("createNotificationChannel", "Creating notification - serviceChannel created");

        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).build();

        Logger2.info("createNotificationChannel", "Creating notification - audioAttributes created");

        serviceChannel.enableLights(true);
        Logger2.info("createNotificationChannel", "Creating notification - enableLights");

        serviceChannel.setLightColor(Color.BLUE);
        Logger2.info("createNotificationChannel", "Creating notification - setLightColor");

        serviceChannel.enableVibration(true);
        Logger2.info("createNotificationChannel", "Creating notification - enableVibration");

        // Pattern values alternate wait and vibrate durations, starting with a wait. Here that is
        // 1 s off, 1 s on, repeated, which gives five 1 s pulses over 10 s.
        long[] pattern = new long[]{
                1000, 1000, 1000, 1000, 1000,
                1000, 1000, 1000, 1000, 1000
        };
        serviceChannel.setVibrationPattern(pattern);
        Logger2.info("createNotificationChannel", "Creating notification - setVibrationPattern");

        // Channel sound is the device's default ringtone, played with ringtone usage attributes.
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        serviceChannel.setSound(uri, audioAttributes);
        Logger2.info("createNotificationChannel", "Creating notification - setSound");

        Logger2.info("createNotificationChannel", "Creating notification - context != null");

        NotificationManagerCompat messageNotificationCanceller = NotificationManagerCompat.from(context);
        Logger2.info("createNotificationChannel", "Creating notification - manager built");

        messageNotificationCanceller.createNotificationChannel(serviceChannel);
        Logger2.info("createNotificationChannel", "Creating notification - added serviceChannel to manager");

        Logger2.info("MyConnection onShowIncomingCallUi", "Post createNotificationChannel");

        // Set on every call, before the notification is built, whether or not it ends up being
        // posted.
        MyFirebaseMessagingService.sessionActive = true;

        Logger2.info("MyConnection onShowIncomingCallUi", "Creating notification for " + telephoneNumber + "\ncallerName : " + callerName);
        // SCREEN_BRIGHT_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on. The 10000 ms
        // timeout releases the lock automatically, and nothing here releases it earlier.
        PowerManager.WakeLock wl = ((PowerManager) context.getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "Incoming Call:");

        wl.acquire(10000);
        Logger2.info("com.lanralin.snapmobileandroid.utilities.g", "Wakelock posted");

        Contact foundContact = null;
        Logger2.info("MyConnection onShowIncomingCallUi", "before Contact.findContact number : " + telephoneNumber);
        foundContact = ContactLookup.findContact(telephoneNumber);
        Logger2.info("MyConnection onShowIncomingCallUi", "after Contact.findContact ");
        String text = context.getString(2131952108) + " ";
        // The number is appended in parentheses, and the contains checks stop it from being added
        // twice when the name already includes it. Example: prefix P, name N and number 123 give
        // "P N (123)"; an unknown number with no caller name gives "P 123".
        String totalPhoneNumberFormatString = " (" + telephoneNumber + ")";
        if (foundContact == null)
            Logger2.info("MyConnection onShowIncomingCallUi", "contact is null");
        else
            Logger2.info("MyConnection onShowIncomingCallUi", foundContact.toString());
        // With no caller name, a found contact's display name is used. For an unknown number the
        // number itself follows the prefix, and the number is reported.
        if (callerName == null || callerName.equals("")) {

            if (foundContact != null) {
                text += foundContact.getDisplayName(context);
                if (!text.contains(totalPhoneNumberFormatString)) {
                    text += totalPhoneNumberFormatString;
                }
            } else {
                text += telephoneNumber;
                UnknownCallerReporter.report(telephoneNumber);
            }

        } else {
            text += callerName;
            if (!text.contains(totalPhoneNumberFormatString)) {
                text += totalPhoneNumberFormatString;
            }
        }

        Logger2.info("MyConnection onShowIncomingCallUi", "callerName now " + callerName);

        String title = context.getString(2131952109);
        Logger2.info("MyConnection onShowIncomingCallUi", "title now " + title);

        Intent incomingCallIntent;
        Logger2.info("MyConnection incomingCallIntent create step ", "0");
        // Target of both the content tap and the full-screen intent. The flags start it in a new
        // task and clear any existing task for it.
        incomingCallIntent = new Intent(context, CallIncomingActivity.class);
        Logger2.info("MyConnection incomingCallIntent create step ", "1");
        incomingCallIntent.putExtra("action", "ring");
        incomingCallIntent.putExtra("number", telephoneNumber);
        incomingCallIntent.putExtra("callername", callerName);
        incomingCallIntent.putExtra("callId", callId);

        Logger2.info("MyConnection incomingCallIntent create step ", "2");
        incomingCallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        Logger2.info("MyConnection incomingCallIntent create step ", "3");
        // Request codes 1, 2 and 3 keep the three PendingIntents distinct. With
        // FLAG_UPDATE_CURRENT, each later incoming call overwrites the extras of the same-coded
        // intent, so only the newest call's number and id are carried.
        PendingIntent piangente = PendingIntent.getActivity(context, 1, incomingCallIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Reject is delivered as a broadcast to RejectCallReceiver, so rejecting opens no screen.
        Intent rejectCallIntent = new Intent(context, RejectCallReceiver.class);
        rejectCallIntent.putExtra("action", "reject");
        rejectCallIntent.putExtra("number", telephoneNumber);
        rejectCallIntent.putExtra("callername", callerName);
        rejectCallIntent.putExtra("callId", callId);
        rejectCallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent rejectPendingIntent = PendingIntent.getBroadcast(context, 2, rejectCallIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Logger2.info("MyConnection onShowIncomingCallUi", "rejectPendingIntent created ");

        Intent answerCallIntent = new Intent(context, org.linphone.call.CallActivity.class);
        answerCallIntent.putExtra("action", "answer");
        answerCallIntent.putExtra("number", telephoneNumber);
        answerCallIntent.putExtra("callername", callerName);
        answerCallIntent.putExtra("callId", callId);
        answerCallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent answerPendingIntent = PendingIntent.getActivity(context, 3, answerCallIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Logger2.info("MyConnection onShowIncomingCallUi", "[SMA-2095] answerCallIntent created ");

        Logger2.info("com.lanralin.snapmobileandroid.utilities.g", "Intents created for incoming call notification");

        // Default action icons, replaced by other drawables when Logger2.isLargeScreen reports a
        // large screen.
        int answerIcon = 2131231045;
        int rejectIcon = 2131231089;

        if (Logger2.isLargeScreen(context)) {
            answerIcon = 2131231046;
            rejectIcon = 2131231246;
        }

        // Ongoing stops the user from swiping it away. Priority 2, the call category and the
        // full-screen intent let it surface over other content.
        NotificationCompat.Builder incomingCallNotification = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);
        incomingCallNotification.setSmallIcon(2131231383);
        incomingCallNotification.setContentTitle(title);
        incomingCallNotification.setContentText(text);
        incomingCallNotification.setWhen(System.currentTimeMillis());
        incomingCallNotification.setColor(ContextCompat.getColor(context, 2131100512));
        incomingCallNotification.setPriority(2);
        incomingCallNotification.setCategory("call");
        incomingCallNotification.setContentIntent(piangente);
        incomingCallNotification.setChannelId(NOTIFICATION_CHANNEL_ID);
        incomingCallNotification.setOngoing(true);
        incomingCallNotification.setDefaults(-1);
        incomingCallNotification.setShowWhen(true);
        incomingCallNotification.setAutoCancel(true);
        // Taken from the caller's flag. onShowIncomingCallUi passes false, so re-posting under the
        // same id alerts again.
        incomingCallNotification.setOnlyAlertOnce(alsoShowActivity);
        // The same PendingIntent serves as both the content intent and the full-screen intent, so
        // both open CallIncomingActivity. The full-screen intent is sent with high priority.
        incomingCallNotification.setFullScreenIntent(piangente, true);
        // Auto-cancelled after 60 s, the same span as the timeout task that onShowIncomingCallUi
        // schedules.
        incomingCallNotification.setTimeoutAfter(60000L);
        incomingCallNotification.addAction(answerIcon, context.getString(2131952106), answerPendingIntent);
        incomingCallNotification.addAction(rejectIcon, context.getString(2131952111), rejectPendingIntent);

        Logger2.info("com.lanralin.snapmobileandroid.utilities.g", "Notification built for incoming call");

        var notificationNumbers = CallNotificationRegistry.callIdsByNumber;

        Logger2.info("com.lanralin.snapmobileandroid.utilities.g", "ongoingCallNotificationNumbers currently size is " + notificationNumbers.size());
        Logger2.info("com.lanralin.snapmobileandroid.utilities.g", "ongoingCallNotificationNumbers currently is " + notificationNumbers.toString());
        Logger2.info("MyConnection", "Call ID: " + callId + ", hash: " + ContactUtils.notificationId(callId) + ", number: " + telephoneNumber);

        NotificationManagerCompat messageCanceller = NotificationManagerCompat.from(context);

        Notification receivedCallNotification = incomingCallNotification.build();
        // FLAG_INSISTENT repeats the sound until the notification is cancelled or the notification
        // shade is opened.
        receivedCallNotification.flags |= Notification.FLAG_INSISTENT;

        // Derived from the call id, matching how cancelAllCallNotifications derives it when
        // cancelling.
        int notificationId = ContactUtils.notificationId(callId);

        // Posting needs the permission and no registry entry for either this call id or this
        // number. On a duplicate nothing is posted and the map is unchanged, but the channel and
        // wake lock above have already been applied.
        if (ContextCompat.checkSelfPermission(context, "android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED
                && !notificationNumbers.containsValue(callId) && !notificationNumbers.containsKey(telephoneNumber)
        ) {
            messageCanceller.notify(notificationId, receivedCallNotification);
            // The entry is recorded only after posting; hasActiveCallNotifications and
            // cancelAllCallNotifications read it later.
            notificationNumbers.put(telephoneNumber, callId);
            Logger2.info("com.lanralin.snapmobileandroid.utilities.g", "onShowIncomingCallUi notificationManager.notify with call id " + callId + " and notification id " + notificationId);

            // Runs only when an AppConfigManager exists and app/show_service_notification is
            // false. On a running LinphoneService with no calls the service is stopped. Otherwise
            // the first notification promotes the service to the foreground and stores its id in
            // foregroundId, and later ones are re-notified under their own id.
            if (AppConfigManager.getInstance() != null && !AppConfigManager.getInstance().getConfig().getBool("app", "show_service_notification", false)) {
                Core core = LinphoneManager.getCore();

                if (LinphoneService.isRunning() && core != null && core.getCallsNb() == 0) {
                    ForegroundServiceController.stopService();
                } else if (ForegroundServiceController.foregroundId == 0){
                    ForegroundServiceController.foregroundId = notificationId;
                    ForegroundServiceController.startForeground(notificationId, receivedCallNotification);
                } else {
                    messageCanceller.notify(notificationId, receivedCallNotification);
                }
            }

            Logger2.info("com.lanralin.snapmobileandroid.utilities.g", "Incoming call notification posted");
        }
        // Reset on every path, including when nothing was posted.
        RejectCallReceiver.isRejecting = false;
    }

    /**
     * Counts as foreground only when LinphoneService is both in the foreground and registered.
     */
    public static boolean isAppInForeground() {
        boolean isAppInForeground = LinphoneService.inForeground && LinphoneService.registered;
        Logger2.info("com.lanralin.snapmobileandroid.utilities.g",
                "Application in foreground: " + LinphoneService.inForeground +
                        ", is registered: " + LinphoneService.registered +
                        ", is in foreground: " + isAppInForeground);
        return isAppInForeground;
    }

    /**
     * Entry point for presenting an incoming call. It either hands straight to
     * CallIncomingActivity and returns, or posts the notification and schedules three
     * CallNotificationTask runnables.
     */
    public static void onShowIncomingCallUi(Context context, String telephoneNumber, String callerName, String callId) {
        Log.d("com.lanralin.snapmobileandroid.utilities.g",
                "onShowIncomingCallUi: " +
                        "\nnumber : " + telephoneNumber +
                        "\ncallerName : " + callerName +
                        "\ncallId : " + callId
        );

        // debugEnabled becomes true when the app is not in the foreground. isAppInForeground is
        // evaluated twice here, and each call logs.
        MyFirebaseMessagingService.debugEnabled = !isAppInForeground();
        appInForeground = isAppInForeground();

        // When the activity exists and is either in the foreground or already showing a call
        // screen, CallIncomingActivity is started directly. In that case no notification or timer
        // tasks are set up.
        if (LinphoneActivity.isInstantiated()) {
            if (LinphoneActivity.instance.inForeground || CallIncomingActivity.isActive() || CallActivity.isShowing()) {
                // App is in foreground, directly starting CallIncomingActivity
                Logger2.info("com.lanralin.snapmobileandroid.utilities.g","MyConnection onShowIncomingCallUi App in foreground, directly starting CallIncomingActivity");
                RejectCallReceiver.isRejecting = false;
                // The call-active flag is cleared on both branches first. With a call screen
                // showing, the launch uses CallActivity's own context; the other branch adds
                // FLAG_ACTIVITY_NEW_TASK because the given context may not be an Activity. Only
                // the number extra is passed, unlike the notification intents.
                if (CallActivity.isShowing()) {
                    LinphoneManager stateManager = LinphoneManager.getInstance();
                    stateManager.setCallActive(false);
                    Context mContext = CallActivity.activityContext;
                    Intent intent = new Intent(mContext, CallIncomingActivity.class);
                    intent.putExtra("number", telephoneNumber);
                    mContext.startActivity(intent);
                    Logger2.info("com.lanralin.snapmobileandroid.utilities.g","Starting incoming call activity via call activity method");
                } else {
                    LinphoneManager stateManager = LinphoneManager.getInstance();
                    stateManager.setCallActive(false);
                    Logger2.info("com.lanralin.snapmobileandroid.utilities.g","Starting incoming call activity via explicit intent");
                    Intent intent = new Intent(context, CallIncomingActivity.class);
                    intent.putExtra("number", telephoneNumber);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
                return;
            }
        }

        Logger2.info("com.lanralin.snapmobileandroid.utilities.g","Showing incoming call notification or starting incoming call activity");

        showIncomingCallNotification(context, telephoneNumber, callerName, callId, false);

        Logger2.info("com.lanralin.snapmobileandroid.utilities.g", "startRunnableTasks...");
        // Task 0 waits 60 s, matching the notification's setTimeoutAfter; task 1 waits
        // CallNotificationRegistry.pollIntervalMs; task 2 waits 5 s. They are scheduled even when
        // the notification was skipped as a duplicate, and removeCallHandlers cancels them.
        timeoutHandler.postDelayed(new CallNotificationTask(context, 0), 60 * 1000);
        pollHandler.postDelayed(new CallNotificationTask(context, 1), CallNotificationRegistry.pollIntervalMs);
        retryHandler.postDelayed(new CallNotificationTask(context, 2), 5000);
    }
}
