/*
 * Tests push handling in the app's Firebase messaging service and the notifications it posts. push
 * turns key and value pairs into a data map and runs onMessageReceived on a worker thread. It then
 * waits for that thread, for the service's chat executor and for the main looper. Notifications
 * are found by channel: ringing calls on CallChannel, missed calls on 0, messages on 1. Reply,
 * decline and bubble tests fire the notifications' PendingIntents through the HostPendingIntent
 * shadow and check what the server stored.
 */
package jobs.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.os.Bundle;

import app.listeners.LinphoneManager;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.lanralin.snapmobileandroid.ChatAndSmsDetailsBubbleActivity;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.utilities.SharedPreferencesUtility;
import com.lanralin.snapmobileandroid.utilities.services.MyFirebaseMessagingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneLauncherActivity;
import org.linphone.call.CallIncomingActivity;
import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.Reason;
import org.linphone.core.RegistrationState;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import testsupport.AppHarness;
import testsupport.HostPendingIntent;
import testsupport.Sessions;

/**
 * Pushes as Firebase delivers them to the app's messaging service (a data message handed to
 * onMessageReceived on a worker thread), and the notification actions they lead to, for a
 * returning user (1001, Alice) with the SIP and backend stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostPendingIntent.class)
public class PushJobsTest {
    private AppHarness h;
    /**
     * Created on the first push and reused for the rest of the test, so later pushes and
     * onNewToken reach the same instance.
     */
    private MyFirebaseMessagingService service;

    @Before
    public void setUp() {
        h = AppHarness.start();
        // Both permissions are granted before anything runs, so the app's checks for them pass.
        shadowOf(AppHarness.app()).grantPermissions("android.permission.POST_NOTIFICATIONS", "android.permission.RECORD_AUDIO");
        // Every test starts as a returning user with a stored session.
        Sessions.storeReturningUser(AppHarness.app(), h.server, "1001@demo.example");
    }

    @After
    public void tearDown() {
        h.stop();
    }

    @Test
    public void callPushRegistersRingsAndOpensIncomingCallScreen() throws Exception {
        // Launch, then end the process: the SIP account is saved, but nothing from the launch is
        // running when the push arrives.
        usedEarlierThenClosed();
        // Arguments alternate key and value. A call push carries the call id, the number and the
        // caller's name.
        push("alert", "call", "callId", "call-77", "phonenumber", "1002", "callername", "Bob Brown");
        Core core = LinphoneManager.getCore();
        assertNotNull("the push starts the SIP core", core);
        // Registration is asynchronous, so the wait itself is asserted.
        assertTrue("the account registers", h.until(() -> core.getDefaultAccount().getState() == RegistrationState.Ok, 5000));
        Notification ringing = only("CallChannel");
        assertTrue(ringing.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("Bob Brown"));
        // Exactly two actions, Answer at index 0 and Decline at index 1. The decline test fires
        // index 1.
        assertEquals(2, ringing.actions.length);
        assertEquals("Answer", ringing.actions[0].title.toString());
        assertEquals("Decline", ringing.actions[1].title.toString());

        // The call's INVITE follows the registration; the push's notification stands for it.
        core.standInIncomingCall("sip:1002@demo.example", "Bob Brown", "call-77", null);
        // Once the call has arrived, the ringing screen is still not open. Firing the
        // notification's full-screen intent is what opens it.
        h.settle();
        assertNull(h.current(CallIncomingActivity.class));
        ringing.fullScreenIntent.send();
        assertTrue("the ringing screen opens", h.until(() -> h.current(CallIncomingActivity.class) != null, 5000));
    }

    @Test
    public void cancelPushEndsRingingAndShowsMissedCallOncePerCallId() throws Exception {
        usedEarlierThenClosed();
        push("alert", "call", "callId", "call-78", "phonenumber", "1002", "callername", "Bob Brown");
        LinphoneManager.getCore().standInIncomingCall("sip:1002@demo.example", "Bob Brown", "call-78", null);
        // Opens the ringing screen through the full-screen intent, so the cancel below has a
        // screen to close.
        only("CallChannel").fullScreenIntent.send();
        assertTrue(h.until(() -> h.current(CallIncomingActivity.class) != null, 5000));

        // A cancel for the same call id with missed_call set to 1 stops the ringing and leaves a
        // missed-call notice.
        push("alert", "cancel", "callId", "call-78", "number", "1002", "missed_call", "1");
        assertTrue("the ringing screen goes", h.until(() -> h.current(CallIncomingActivity.class) == null, 5000));
        assertTrue("its notification goes", shown("CallChannel").isEmpty());
        // Missed calls go to channel 0, with exactly one notification.
        Notification missed = only("0");
        assertEquals("Missed call", missed.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Missed call from Bob Brown", missed.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The server may repeat the cancel: the same call is not counted again.
        push("alert", "cancel", "callId", "call-78", "number", "1002", "missed_call", "1");
        assertEquals("Missed call from Bob Brown", only("0").extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // A second missed call from Bob is counted.
        push("alert", "cancel", "callId", "call-79", "number", "1002", "missed_call", "1");
        // A new call id from the same number adds "(2)" and updates the one notification instead
        // of posting a second.
        assertEquals("Missed call from Bob Brown (2)", only("0").extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void chatPushShowsConversationNotificationOnceUnlessMuted() throws Exception {
        // The server stores the message first, so the push carries the ids and timestamp the
        // server assigned.
        JsonObject m = h.server.state().receiveMessage("1001", "1002@demo.example", null, "Slides are up");
        push(chatPush(m));
        Notification chat = only("1");
        // The template is the platform's MessagingStyle, checked by its class name.
        assertEquals("android.app.Notification$MessagingStyle", chat.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals("the sender's contact name", "Bob Brown", chat.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Slides are up", chat.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Same push again with the same message id: the notification must still hold a single
        // message.
        push(chatPush(m));
        assertEquals("a repeated message shows once", 1, only("1").extras.getParcelableArray(Notification.EXTRA_MESSAGES).length);

        // The group "Project team" is muted for Alice on the server.
        push("type", "chat", "session_id", "ses-project-team", "id", "msg-team-1", "from_uid", "1003@demo.example",
                "text", "Standup moved", "timestamp", m.get("timestamp").getAsString(), "session_name", "Project team",
                "participants", "[\"1002@demo.example\",\"1003@demo.example\"]");
        // Still one notification on channel 1, so the muted group's push added none.
        assertEquals(1, shown("1").size());
    }

    @Test
    public void replyFromChatNotificationIsSentAsChatAndShown() throws Exception {
        JsonObject m = h.server.state().receiveMessage("1001", "1002@demo.example", null, "Can you send me the slides?");
        push(chatPush(m));
        String session = m.get("session_id").getAsString();

        // reply fires the first action with typed text and waits until the server stores a new
        // message.
        reply(only("1"), "Sent them");
        // The newest message in the session on the server is the one the reply produced.
        JsonObject sent = last(session);
        assertEquals("chat", sent.get("type").getAsString());
        assertEquals("Sent them", sent.get("text").getAsString());
        assertEquals("1001@demo.example", sent.get("from_uid").getAsString());
        // The notification is updated to show the reply as its latest text.
        assertTrue("the notification shows the reply", h.until(() ->
                "Sent them".equals(String.valueOf(only("1").extras.getCharSequence(Notification.EXTRA_TEXT))), 5000));

        // A second reply, from the updated notification, must also go out as chat.
        reply(only("1"), "Check your inbox");
        assertEquals("a second reply is chat too", "chat", last(session).get("type").getAsString());
        assertEquals("Check your inbox", last(session).get("text").getAsString());
    }

    @Test
    public void replyGoesToItsOwnConversationAndSmsFromTheNumberTexted() throws Exception {
        JsonObject chat = h.server.state().receiveMessage("1001", "1002@demo.example", null, "Lunch?");
        push(chatPush(chat));
        // A customer texts Alice's second SMS number.
        JsonObject sms = h.server.state().receiveMessage("1001", "15550188888", "15550100102", "Is the shop open?");
        // dialed is the user's own number that received the SMS; from_num is the number that sent
        // it.
        push("type", "sms", "session_id", sms.get("session_id").getAsString(), "id", sms.get("id").getAsString(),
                "from_num", "15550188888", "dialed", "15550100102", "text", "Is the shop open?",
                "timestamp", sms.get("timestamp").getAsString());
        String chatSession = chat.get("session_id").getAsString();
        String smsSession = sms.get("session_id").getAsString();
        // conversation finds each notification by the session_id extra saved in its content
        // intent.
        assertNotNull("each notification opens its own conversation", conversation(chatSession));
        assertNotNull(conversation(smsSession));

        // Replying to the older notification after a newer one arrived must still reach that
        // notification's own session.
        reply(conversation(chatSession), "Sure");
        assertEquals("the older conversation gets its reply", "Sure", last(chatSession).get("text").getAsString());

        reply(conversation(smsSession), "Yes, till 6");
        // An SMS reply goes out as sms, and its from_num is the number the incoming SMS was sent
        // to.
        assertEquals("sms", last(smsSession).get("type").getAsString());
        assertEquals("15550100102", last(smsSession).get("from_num").getAsString());
        // Waits for the notification to show the first reply before replying again; the result of
        // the wait is not asserted.
        h.until(() -> "Yes, till 6".equals(String.valueOf(conversation(smsSession).extras.getCharSequence(Notification.EXTRA_TEXT))), 5000);
        reply(conversation(smsSession), "And Sunday too");
        assertEquals("And Sunday too", last(smsSession).get("text").getAsString());
        assertEquals("a second reply is SMS too", "sms", last(smsSession).get("type").getAsString());
        assertEquals("15550100102", last(smsSession).get("from_num").getAsString());
    }

    @Test
    public void declineFromRingingNotificationDeclinesTheCall() throws Exception {
        usedEarlierThenClosed();
        push("alert", "call", "callId", "call-80", "phonenumber", "1002", "callername", "Bob Brown");
        // The Call is kept so its reason can be checked after the decline.
        Call call = LinphoneManager.getCore().standInIncomingCall("sip:1002@demo.example", "Bob Brown", "call-80", null);
        h.settle();

        // Fires Decline. The call must end with reason Declined, no call may remain, and the
        // ringing notification must be removed.
        only("CallChannel").actions[1].actionIntent.send();
        h.settle();
        assertEquals(Reason.Declined, call.getReason());
        assertEquals(0, LinphoneManager.getCore().getCallsNb());
        assertTrue(shown("CallChannel").isEmpty());

        // Bob calls again later: that call rings too.
        push("alert", "call", "callId", "call-81", "phonenumber", "1002", "callername", "Bob Brown");
        // only requires a single ringing notification for the new call id, so the earlier decline
        // must not block later calls.
        only("CallChannel");
    }

    @Test
    public void tokenRefreshPushAndNewPushTokenReachTheBackend() throws Exception {
        // The app is started with the stored session before the refresh push arrives.
        h.launch(LinphoneLauncherActivity.class, new Intent(Intent.ACTION_MAIN));
        // Counts only refresh grants the server answered with 200. The count is taken before the
        // push, so the check is relative to it.
        int refreshes = refreshGrants();
        String before = storedAccessToken();
        push("alert", "token_refresh");
        assertTrue("tokens refreshed", h.until(() -> refreshGrants() == refreshes + 1, 5000));
        // The stored access token must change, and the server must list the new value as live for
        // user 1001.
        assertTrue("the new token is kept", h.until(() -> !before.equals(storedAccessToken()), 5000));
        assertTrue(h.server.tokens().liveAccessTokens("1001").contains(storedAccessToken()));

        // Called directly on the service that the push above created. It must lead to exactly one
        // push create on the server.
        service.onNewToken("fcm-token-42");
        assertTrue(h.until(() -> h.server.count("push", "create") == 1, 5000));
        // The registration links the Firebase token to the SIP identity and names the network.
        JsonObject registration = h.server.state().pushRegistrations().get(0);
        assertEquals("fcm-token-42", registration.get("device_token").getAsString());
        assertEquals("sip:1001m@demo.example", registration.get("device").getAsString());
        assertEquals("firebase", registration.get("network").getAsString());
    }

    @Test
    public void mmsPushShowsThePicture() throws Exception {
        byte[] png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
        // Empty text with a media part, so the notification needs the picture found at the
        // message's remotepath.
        JsonObject m = h.server.state().receiveMessage("1001", "15550188888", "15550100101", "", png, "image/png");
        push("type", "mms", "session_id", m.get("session_id").getAsString(), "id", m.get("id").getAsString(),
                "from_num", "15550188888", "dialed", "15550100101", "text", "", "media_type", "image/png",
                "media_link", m.get("remotepath").getAsString(), "timestamp", m.get("timestamp").getAsString());
        // Up to 10 seconds, since the notification appears only once the picture has been handled.
        assertTrue("the picture is loaded and shown", h.until(() -> !shown("1").isEmpty(), 10000));
        Notification mms = only("1");
        assertEquals("New image", mms.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The first message bundle carries an image media type and a uri for the picture.
        Bundle message = (Bundle) mms.extras.getParcelableArray(Notification.EXTRA_MESSAGES)[0];
        assertTrue(message.getString("type").startsWith("image/"));
        assertNotNull(message.getParcelable("uri"));
    }

    @Test
    public void chatPushBubbleOpensTheConversationAndSends() throws Exception {
        byte[] png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
        JsonObject m = h.server.state().receiveMessage("1001", "1002@demo.example", null, "", png, "image/png");
        String session = m.get("session_id").getAsString();
        push("type", "chat", "session_id", session, "id", m.get("id").getAsString(), "from_uid", "1002@demo.example",
                "from_num", "1002", "text", "", "media_type", "image/png", "media_link", m.get("remotepath").getAsString(),
                "timestamp", m.get("timestamp").getAsString());
        assertTrue(h.until(() -> !shown("1").isEmpty(), 10000));
        Notification chat = only("1");
        ShortcutManager shortcuts = AppHarness.app().getSystemService(ShortcutManager.class);
        // The notification's shortcut id matches the first dynamic shortcut the app published.
        assertEquals(chat.getShortcutId(), shortcuts.getDynamicShortcuts().get(0).getId());

        // Fires the bubble's intent, which should open the bubble activity for this session.
        chat.getBubbleMetadata().getIntent().send();
        assertTrue("the bubble opens", h.until(() -> h.current(ChatAndSmsDetailsBubbleActivity.class) != null, 5000));
        ChatAndSmsDetailsBubbleActivity bubble = h.current(ChatAndSmsDetailsBubbleActivity.class);
        // sessionId is static on the bubble activity, so it is read from the class.
        assertEquals(session, ChatAndSmsDetailsBubbleActivity.sessionId);
        // the bubble's own socket is through before the user writes (the echo of the message comes on it)
        assertTrue(h.until(() -> ChatAndSmsDetailsBubbleActivity.socket != null && ChatAndSmsDetailsBubbleActivity.socket.connected(), 10000));
        bubble.inputText.setText("Nice picture");
        bubble.findViewById(R.id.start_a_new_convo).performClick();
        // The typed text reaches the server as the newest message in the session.
        assertTrue(h.until(() -> "Nice picture".equals(last(session).get("text").getAsString()), 10000));
    }

    @Test
    public void olderChatBubbleOpensItsOwnConversation() throws Exception {
        byte[] png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
        String[] sessions = new String[2];
        String[] senders = {"1002", "1003"};
        // Two image chats from two senders; the first one pushed is the older conversation.
        for (int i = 0; i < 2; i++) {
            JsonObject m = h.server.state().receiveMessage("1001", senders[i] + "@demo.example", null, "", png, "image/png");
            sessions[i] = m.get("session_id").getAsString();
            push("type", "chat", "session_id", sessions[i], "id", m.get("id").getAsString(), "from_uid", senders[i] + "@demo.example",
                    "from_num", senders[i], "text", "", "media_type", "image/png", "media_link", m.get("remotepath").getAsString(),
                    "timestamp", m.get("timestamp").getAsString());
        }
        // Waits for the second notification, so both are posted before the older bubble is fired.
        assertTrue(h.until(() -> conversation(sessions[1]) != null, 10000));
        // Bob's (older) bubble opens Bob's conversation.
        conversation(sessions[0]).getBubbleMetadata().getIntent().send();
        assertTrue("the bubble opens", h.until(() -> h.current(ChatAndSmsDetailsBubbleActivity.class) != null, 5000));
        assertEquals(sessions[0], ChatAndSmsDetailsBubbleActivity.sessionId);
    }

    // ------------------------------------------------------------------ helpers

    /** The app was used (so its SIP account is saved), then the system ended its process. */
    private void usedEarlierThenClosed() {
        h.launch(LinphoneLauncherActivity.class, new Intent(Intent.ACTION_MAIN));
        h.settle();
        // The process is ended only after the launch has settled, so what the launch saved is in
        // place.
        h.endProcess();
    }

    /** Hands the service a data message, on a worker thread as Firebase does, and waits until it is handled. */
    private void push(String... keyValues) throws InterruptedException {
        Map<String, String> data = new HashMap<>();
        // Even positions are keys and odd positions are values; a repeated key keeps its last
        // value.
        for (int i = 0; i < keyValues.length; i += 2) {
            data.put(keyValues[i], keyValues[i + 1]);
        }
        if (service == null) {
            service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        }
        RemoteMessage message = new RemoteMessage.Builder("x@fcm.googleapis.com").setData(data).build();
        // A one-slot array lets the lambda pass a failure back to the test thread.
        Throwable[] failure = new Throwable[1];
        Thread worker = new Thread(() -> {
            try {
                service.onMessageReceived(message);
            } catch (Throwable t) {
                failure[0] = t;
            }
        }, "Firebase-Messaging-Intent-Handle");
        worker.start();
        // Waits up to 20 seconds for onMessageReceived to return on the worker.
        h.until(() -> !worker.isAlive(), 20000);
        // Message notifications are built on the service's one chat thread: wait for it too.
        java.util.concurrent.Future<?> drained = MyFirebaseMessagingService.chatExecutor.submit(() -> { });
        h.until(drained::isDone, 10000);
        // A further 2000 ms settle lets posting and follow-up work on the main looper finish.
        h.settle(2000);
        // A failure on the worker is thrown here on the test thread after the waits, so an
        // exception in the handler fails the test.
        if (failure[0] != null) {
            throw new AssertionError("push handling failed", failure[0]);
        }
    }

    private static List<Notification> shown(String channel) {
        NotificationManager manager = (NotificationManager) AppHarness.app().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> out = new ArrayList<>();
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            if (channel.equals(n.getChannelId())) {
                out.add(n);
            }
        }
        return out;
    }

    private Notification only(String channel) {
        // Waits up to 5 seconds for one to appear, then requires exactly one on the channel.
        assertTrue("a notification on channel " + channel, h.until(() -> !shown(channel).isEmpty(), 5000));
        assertEquals(1, shown(channel).size());
        return shown(channel).get(0);
    }

    /** The push the server sends for a chat message it delivered to Alice. */
    private static String[] chatPush(JsonObject m) {
        // Values come from the message the server stored, so ids and timestamp match its records.
        return new String[]{"type", "chat", "session_id", m.get("session_id").getAsString(), "id", m.get("id").getAsString(),
                "from_uid", m.get("from_uid").getAsString(), "from_num", m.get("from_num").getAsString(),
                "text", m.get("text").getAsString(), "timestamp", m.get("timestamp").getAsString()};
    }

    private static String storedAccessToken() {
        // Gives an empty string when no token is stored.
        return SharedPreferencesUtility.getStringSafe(SharedPreferencesUtility.createEncryptedPreferences(AppHarness.app()), "accesstoken", "");
    }

    private int refreshGrants() {
        int n = 0;
        for (Map<String, String> request : h.server.requests()) {
            // Only refreshes answered 200 are counted; a refused refresh is left out.
            if ("refresh_token".equals(request.get("grant_type")) && "200".equals(request.get("status"))) {
                n++;
            }
        }
        return n;
    }

    /** The newest message of a conversation on the server. */
    private JsonObject last(String session) {
        // Settles first so that a send still in progress has reached the server.
        h.settle();
        List<JsonObject> messages = h.server.state().messages(session);
        return messages.get(messages.size() - 1);
    }

    /** The message notification that opens this conversation. */
    private Notification conversation(String session) {
        // Waits for any message notification; the wait's result is ignored. The method returns
        // null when no notification's content intent carries this session_id.
        h.until(() -> !shown("1").isEmpty(), 5000);
        for (Notification n : shown("1")) {
            if (session.equals(shadowOf(n.contentIntent).getSavedIntent().getStringExtra("session_id"))) {
                return n;
            }
        }
        return null;
    }

    /** Types a reply into the notification's reply action and sends it, as the system UI does. */
    private void reply(Notification notification, String text) throws Exception {
        // The reply action is taken to be the first action, with its first RemoteInput.
        Notification.Action action = notification.actions[0];
        Intent typed = new Intent();
        Bundle results = new Bundle();
        // The text goes under the RemoteInput's result key; addResultsToIntent packs it as the
        // system's reply UI does.
        results.putCharSequence(action.getRemoteInputs()[0].getResultKey(), text);
        RemoteInput.addResultsToIntent(action.getRemoteInputs(), typed, results);
        // The message-create count is taken before sending, so the wait below sees this reply's
        // request.
        int sent = h.server.count("message", "create");
        // Sending with a fill-in intent merges the typed results into the action's intent.
        action.actionIntent.send(AppHarness.app(), 0, typed);
        h.until(() -> h.server.count("message", "create") > sent, 5000);
        h.settle();
    }
}
