/*
 * Runs the chat and SMS jobs against the harness server. Each test stores a returning user,
 * launches the main screen and drives one path: the chat tab, a conversation, the new-chat picker,
 * the bubble activity or the media viewer, using clicks and picker results. Screens are checked
 * through public fields and static state of the fragments, and the server through its request
 * counts and its message and session state. The waits poll that static state and compare fragment
 * references, so a test acts on the newly resumed conversation and not the one before it. The
 * helpers at the end read session values and per-user state from the server's session objects.
 */
package jobs.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import adapters.MediaMessageHolder;
import adapters.TextMessageHolder;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import api.ApiClient;

import com.google.gson.JsonObject;
import com.lanralin.snapmobileandroid.ChatAndSmsDetailsBubbleActivity;
import com.lanralin.snapmobileandroid.R;

import com.lanralin.snapmobileandroid.fragments.MMSFullscreenView;
import com.lanralin.snapmobileandroid.fragments.TabFragment;
import com.lanralin.snapmobileandroid.fragments.ViewParticipantsFragment;
import com.lanralin.snapmobileandroid.fragments.tabs.ChatAndSMSFragment;
import com.lanralin.snapmobileandroid.fragments.tabs.details.ChatAndSMSDetailsFragment;
import com.lanralin.snapmobileandroid.fragments.tabs.details.NewChatFragment;
import com.lanralin.snapmobileandroid.objects.ChatMessage;
import com.lanralin.snapmobileandroid.objects.ChatSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import testsupport.AppHarness;
import testsupport.Sessions;

/** Chat and SMS jobs, each from a returning user's start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatJobsTest {
    /**
     * Harness of one test. setUp only stores the user; each test launches the app itself, so a
     * test can seed server messages before the first load.
     */
    private AppHarness h;

    @Before
    public void setUp() {
        h = AppHarness.start();
        Sessions.storeReturningUser(AppHarness.app(), h.server, "1001@demo.example");
    }

    @After
    public void tearDown() {
        h.stop();
    }

    private LinphoneActivity startApp() {
        return h.launchMain();
    }

    /** Shows the chat tab and waits for the conversation list. */
    private ChatAndSMSFragment chatTab(LinphoneActivity main) {
        // Navigates to the chat tab and waits until the static list fragment exists with a
        // non-empty adapter. The settle then lets the rows be laid out, so their view holders can
        // be found by position.
        main.navigateTo(-1, "chat_tab");
        assertTrue(h.until(() -> ChatAndSMSFragment.instance != null && ChatAndSMSFragment.instance.adapter != null
                && ChatAndSMSFragment.instance.adapter.getItemCount() > 0, 10000));
        h.settle(1500);
        return ChatAndSMSFragment.instance;
    }

    private static View row(RecyclerView list, int position) {
        // Works only for a row that has been laid out; for a position with no bound holder the
        // lookup gives null and this throws.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    /** What a pull on the list calls: the listener the screen set on it. */
    private static SwipeRefreshLayout.OnRefreshListener refreshListener(SwipeRefreshLayout layout) throws Exception {
        // Reads the layout's private listener field by reflection, so the test can call the
        // listener directly instead of simulating a pull gesture.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        return (SwipeRefreshLayout.OnRefreshListener) listener.get(layout);
    }

    @Test
    public void conversationListTab() throws Exception {
        LinphoneActivity main = startApp();
        ChatAndSMSFragment tab = chatTab(main);
        RecyclerView list = tab.recyclerView;
        // Newest first, with the last message; the one unread conversation is marked and counted on the tab.
        assertEquals("Bob Brown", rowText(list, 0, R.id.chat_row_name));
        assertEquals("Can you send me the slides?", rowText(list, 0, R.id.chat_row_last_message));
        assertTrue(rowText(list, 0, R.id.chat_row_time).length() > 0);
        assertEquals("Project team", rowText(list, 1, R.id.chat_row_name));
        assertEquals("Pat Customer", rowText(list, 2, R.id.chat_row_name));
        // The first row shows the unread mark and the second the muted mark; the tab badge counts
        // one unread conversation.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.chat_row_unread).getVisibility());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.chat_row_muted).getVisibility());
        assertEquals(1, TabFragment.tabLayout.getTabAt(TabFragment.chatPage).getBadge().getNumber());
        AppHarness.screenshot(main, new File("target/chat-shots/list.png"));

        // A message that arrives while the app is away shows after a pull to refresh.
        h.server.state().receiveMessage("1001", "15550199876", "15550100101", "Any update?");
        // The read count is taken before the refresh, so the wait can tell a new session read from
        // the one made at launch.
        int reads = h.server.count("messagesession", "read");
        // Turning the spinner on takes the place of the gesture; the refresh must turn it off
        // again when the reload is done.
        tab.contentRefresh.setRefreshing(true);
        refreshListener(tab.contentRefresh).onRefresh();
        assertTrue(h.until(() -> h.server.count("messagesession", "read") > reads
                && "Any update?".equals(rowText(list, 0, R.id.chat_row_last_message)), 10000));
        // The SMS conversation with the new message moves to the top, the spinner is off and the
        // badge counts two unread conversations.
        assertEquals("Pat Customer", rowText(list, 0, R.id.chat_row_name));
        assertFalse(tab.contentRefresh.isRefreshing());
        assertEquals(2, TabFragment.tabLayout.getTabAt(TabFragment.chatPage).getBadge().getNumber());
    }

    @Test
    public void openConversationPagesHistoryAndMarksRead() throws Exception {
        // 160 messages are seeded in the one-to-one session before launch, so the first page can
        // hold only the newest ones.
        for (int i = 1; i <= 160; i++) {
            h.server.state().receiveMessage("1001", "1002@demo.example", null, "note " + i);
        }
        LinphoneActivity main = startApp();
        RecyclerView list = chatTab(main).recyclerView;
        row(list, 0).performClick();
        // Waits for exactly 50 items, the size of the first page.
        assertTrue(h.until(() -> ChatAndSMSDetailsFragment.activeFragment != null
                && ChatAndSMSDetailsFragment.activeFragment.messageAdapter != null
                && ChatAndSMSDetailsFragment.activeFragment.messageAdapter.getItemCount() == 50, 10000));
        ChatAndSMSDetailsFragment open = ChatAndSMSDetailsFragment.activeFragment;
        h.settle(1500);
        // Oldest on top: index 0 is note 111 and index 49 is note 160, the newest 50 of the 160.
        assertEquals("note 111", open.messageAdapter.getMessage(0).text);
        assertEquals("note 160", open.messageAdapter.getMessage(49).text);
        AppHarness.screenshot(main, new File("target/chat-shots/conversation.png"));
        // Marked read here and on the server.
        assertTrue(h.until(() -> "read".equals(ChatSession.findSession("ses-alice-bob").status)
                && "read".equals(stateOf("ses-alice-bob", "1001@demo.example", "last_status")), 10000));

        // An older page answered with an error object instead of a list ends nothing: the next scroll loads it.
        int before = h.server.count("message", "read");
        // The next message read is answered with status 200 but an error object. The count proves
        // the request went out, and the list must stay at 50.
        h.server.failNext("message", "read", 200);
        open.messageRecycler.scrollBy(0, -100000);
        assertTrue(h.until(() -> h.server.count("message", "read") > before, 10000));
        h.settle(1000);
        assertEquals(50, open.messageAdapter.getItemCount());
        // Scrolling down and then back to the top asks again for the same older page, since the
        // failed answer ended nothing.
        open.messageRecycler.scrollBy(0, 1000);
        // Scrolling to the top loads the older messages, 100 at a time, without gaps or repeats.
        open.messageRecycler.scrollBy(0, -100000);
        // 150 items: the 100 older notes, 11 to 110, sit above the first 50, so index 0 is note
        // 11.
        assertTrue("older page after the unreadable one", h.until(() -> open.messageAdapter.getItemCount() == 150, 10000));
        assertEquals("note 11", open.messageAdapter.getMessage(0).text);
        open.messageRecycler.scrollBy(0, -100000);
        // The last page holds the remaining 10 notes and 3 older seeded messages, 163 in all. The
        // seeded messages sit at 0 to 2 and note 1 at index 3.
        assertTrue(h.until(() -> open.messageAdapter.getItemCount() == 163, 10000));
        assertEquals("Morning! Are we still on for the demo?", open.messageAdapter.getMessage(0).text);
        assertEquals("note 1", open.messageAdapter.getMessage(3).text);
        assertEquals("note 160", open.messageAdapter.getMessage(162).text);
        // The short last page ends the paging.
        int reads = h.server.count("message", "read");
        open.messageRecycler.scrollBy(0, 1000);
        open.messageRecycler.scrollBy(0, -100000);
        h.settle(1000);
        assertEquals(reads, h.server.count("message", "read"));
    }

    /** Opens the conversation of a list row and waits for its history. */
    private ChatAndSMSDetailsFragment open(LinphoneActivity main, int position) {
        return open(main, chatTab(main), position);
    }

    private ChatAndSMSDetailsFragment open(LinphoneActivity main, String sessionId) {
        ChatAndSMSFragment tab = chatTab(main);
        // indexOf gives -1 for a session that is not in the adapter's list, and row then fails on
        // the missing holder.
        return open(main, tab, tab.adapter.getCurrentList().indexOf(ChatSession.findSession(sessionId)));
    }

    private ChatAndSMSDetailsFragment open(LinphoneActivity main, ChatAndSMSFragment tab, int position) {
        row(tab.recyclerView, position).performClick();
        // Needs the static active fragment, the static resumed flag and at least one message in
        // its adapter before it settles and returns the fragment.
        assertTrue(h.until(() -> ChatAndSMSDetailsFragment.activeFragment != null && ChatAndSMSDetailsFragment.isResumed
                && ChatAndSMSDetailsFragment.activeFragment.messageAdapter.getItemCount() > 0, 10000));
        h.settle(1000);
        return ChatAndSMSDetailsFragment.activeFragment;
    }

    /** Types the text and taps send. */
    private static void send(ChatAndSMSDetailsFragment conversation, String text) {
        // The text goes into the input before the click, because the send button reads it from
        // there.
        conversation.messageInput.setText(text);
        conversation.requireView().findViewById(R.id.start_a_new_convo).performClick();
    }

    private boolean shows(ChatAndSMSDetailsFragment conversation, String text) {
        for (ChatMessage m : conversation.messageAdapter.items) {
            // Counts only an item whose id is non-null and starts with msg, so a sent text whose
            // id lacks that prefix does not count yet.
            if (text.equals(m.text) && m.id != null && m.id.startsWith("msg")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void sendChatAndSms() throws Exception {
        LinphoneActivity main = startApp();
        ChatAndSMSDetailsFragment chat = open(main, 0);
        send(chat, "Slides are attached");
        assertTrue(h.until(() -> shows(chat, "Slides are attached"), 10000));
        JsonObject sent = h.server.state().lastMessageFrom("1001");
        // The server's last message from the user is a chat in the one-to-one session.
        assertEquals("chat", sent.get("type").getAsString());
        assertEquals("ses-alice-bob", sent.get("session_id").getAsString());

        // SMS from the second number, chosen on the banner: its conversation opens and sends from it.
        main.onBackPressed();
        ChatAndSMSDetailsFragment sms = open(main, 2);
        AppHarness.screenshot(main, new File("target/chat-shots/sms.png"));
        ((View) sms.requireView().findViewById(R.id.select_sms_number)).performClick();
        // The number dialog's list. Row index 1 picks the second number, which opens a new
        // conversation fragment for it.
        ListView numbers = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        numbers.performItemClick(numbers.getChildAt(1), 1, 1);
        // The wait needs an active fragment other than the SMS one, so it cannot pass on the
        // screen that was already open.
        assertTrue(h.until(() -> ChatAndSMSDetailsFragment.activeFragment != sms && ChatAndSMSDetailsFragment.isResumed, 10000));
        ChatAndSMSDetailsFragment fromSecond = ChatAndSMSDetailsFragment.activeFragment;
        assertEquals("15550100102", fromSecond.fromNumber);
        send(fromSecond, "Your order shipped");
        assertTrue(h.until(() -> shows(fromSecond, "Your order shipped"), 10000));
        sent = h.server.state().lastMessageFrom("1001");
        // The SMS goes out with type sms, from the chosen number to the conversation's other
        // party.
        assertEquals("sms", sent.get("type").getAsString());
        assertEquals("15550100102", sent.get("from_num").getAsString());
        assertEquals("15550199876", sent.get("term_num").getAsString());

        // A first message to someone new: the conversation takes the session the server made.
        main.openConversation("1003", null, null, false);
        assertTrue(h.until(() -> ChatAndSMSDetailsFragment.activeFragment != fromSecond && ChatAndSMSDetailsFragment.isResumed, 10000));
        ChatAndSMSDetailsFragment fresh = ChatAndSMSDetailsFragment.activeFragment;
        // A conversation that has no session yet has an empty id. Sending the first message must
        // set it to the session id the server recorded.
        assertEquals("", ChatAndSMSDetailsFragment.conversationId);
        send(fresh, "Hi Carol");
        assertTrue(h.until(() -> shows(fresh, "Hi Carol"), 10000));
        sent = h.server.state().lastMessageFrom("1001");
        assertEquals(sent.get("session_id").getAsString(), ChatAndSMSDetailsFragment.conversationId);
        AppHarness.screenshot(main, new File("target/chat-shots/sent.png"));
    }

    @Test
    public void realtimeReceive() throws Exception {
        // Granted so the message for another conversation can raise a notification.
        shadowOf(AppHarness.app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        LinphoneActivity main = startApp();
        // Waits until the user's socket connection exists, so the message injected next can reach
        // the app in real time.
        assertTrue(h.until(() -> h.server.socketUsers().contains("1001@demo.example"), 10000));
        ChatAndSMSDetailsFragment chat = open(main, 0);
        h.server.state().receiveMessage("1001", "1002@demo.example", null, "Are you there?");
        assertTrue(h.until(() -> shows(chat, "Are you there?"), 10000));
        // Seen at once: the open conversation stays read.
        assertTrue(h.until(() -> "read".equals(ChatSession.findSession("ses-alice-bob").status)
                && "read".equals(stateOf("ses-alice-bob", "1001@demo.example", "last_status")), 10000));

        // A message for another conversation: it moves to the top of the list, unread, and is notified.
        NotificationManager notifications = (NotificationManager) AppHarness.app().getSystemService(Context.NOTIFICATION_SERVICE);
        h.server.state().receiveMessage("1001", "15550199876", "15550100101", "Please call me back");
        // Index 0 of the static session list is the top row. The SMS conversation with the new
        // message must be there, unread, with the tab badge at 1.
        assertTrue(h.until(() -> "Please call me back".equals(ChatSession.sessions.get(0).lastMessage), 10000));
        assertEquals("unread", ChatSession.sessions.get(0).status);
        assertEquals(1, TabFragment.tabLayout.getTabAt(TabFragment.chatPage).getBadge().getNumber());
        assertTrue(h.until(() -> shadowOf(notifications).getAllNotifications().size() > 0, 10000));
        // The open chat must not show a message that belongs to another conversation.
        assertFalse(shows(chat, "Please call me back"));
    }

    /** A picture file in the app's cache, handed out as a content Uri (as a picker or the camera would). */
    private static Uri picture(String name, int width, int height) throws Exception {
        // A solid 640 by 480 JPEG written to the cache and shared through the file provider, whose
        // authority is the package name plus .provider.
        File file = new File(AppHarness.app().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 120, 200));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return FileProvider.getUriForFile(AppHarness.app(), AppHarness.app().getPackageName() + ".provider", file);
    }

    private boolean showsMedia(ChatAndSMSDetailsFragment conversation, String type) {
        for (ChatMessage m : conversation.messageAdapter.items) {
            // Counts only items of the type whose id starts with msg and whose media Uri starts
            // with https, so an item still holding a local content Uri does not count.
            if (type.equals(m.type) && m.id.startsWith("msg") && m.mediaUri != null && m.mediaUri.toString().startsWith("https://")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void sendMedia() throws Exception {
        LinphoneActivity main = startApp();
        // Gallery: the picked picture goes out as chat media and shows from the server.
        ChatAndSMSDetailsFragment chat = open(main, 0);
        chat.requireView().findViewById(R.id.open_media_picker).performClick();
        // Robolectric hands the activity an OK result for the started pick-images intent, with the
        // picture's Uri as data.
        shadowOf(main).receiveResult(new Intent(MediaStore.ACTION_PICK_IMAGES), Activity.RESULT_OK,
                new Intent().setData(picture("beach.jpg", 640, 480)));
        assertTrue(h.until(() -> showsMedia(chat, "chat-media"), 15000));
        JsonObject sent = h.server.state().lastMessageFrom("1001");
        // The server records the picture's media type as image/jpeg.
        assertEquals("image/jpeg", sent.get("media_type").getAsString());
        AppHarness.screenshot(main, new File("target/chat-shots/media.png"));

        // Camera in the SMS conversation: the photo goes out as MMS from its number.
        main.onBackPressed();
        ChatAndSMSDetailsFragment sms = open(main, 2);
        shadowOf(AppHarness.app()).grantPermissions(Manifest.permission.CAMERA);
        sms.requireView().findViewById(R.id.open_camera).performClick();
        Bitmap photo = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        // The camera click set cameraImagePath; the test writes an 800 by 600 JPEG there before
        // returning an OK result with no data.
        try (FileOutputStream out = new FileOutputStream(sms.cameraImagePath)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(main).receiveResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), Activity.RESULT_OK, null);
        assertTrue(h.until(() -> showsMedia(sms, "mms"), 15000));
        sent = h.server.state().lastMessageFrom("1001");
        // The photo goes out as MMS from the conversation's number.
        assertEquals("15550100101", sent.get("from_num").getAsString());

        // A picture over the MMS limit is refused with the app's message; nothing is sent.
        File big = new File(AppHarness.app().getCacheDir(), "big.gif");
        try (FileOutputStream out = new FileOutputStream(big)) {
            // One byte over max_server_media_bandwidth, the limit that applies in the SMS
            // conversation.
            out.write(new byte[ChatAndSMSDetailsFragment.max_server_media_bandwidth + 1]);
        }
        int creates = h.server.count("message", "create");
        sms.requireView().findViewById(R.id.open_media_picker).performClick();
        shadowOf(main).receiveResult(new Intent(MediaStore.ACTION_PICK_IMAGES), Activity.RESULT_OK, new Intent().setData(
                FileProvider.getUriForFile(AppHarness.app(), AppHarness.app().getPackageName() + ".provider", big)));
        // The refusal is seen through the app's server_message text on screen. The last message id
        // stays the camera photo's, proving nothing new was sent.
        String refused = main.getString(R.string.server_message);
        assertTrue(h.until(() -> AppHarness.texts(main).contains(refused), 10000));
        h.settle(1000);
        assertEquals(sent.get("id").getAsString(), h.server.state().lastMessageFrom("1001").get("id").getAsString());
    }

    @Test
    public void chatBubbleShowsAndSends() throws Exception {
        startApp();
        // The bubble intent of Bob's chat notification (MyFirebaseMessagingService builds it so).
        Intent bubbleIntent = new Intent(AppHarness.app(), ChatAndSmsDetailsBubbleActivity.class)
                .setAction("chat_bubble")
                .putExtra("id", "ses-alice-bob")
                .putExtra("participants", "")
                .putExtra("number", "1002")
                .putExtra("from_uid", "1002@demo.example")
                .putExtra("notification_id", "m3")
                .putExtra("notification_session_name", "")
                .putExtra("notification_dialed", "");
        // The bubble activity is launched directly. It must load the session's three messages,
        // with the newest at index 2.
        ChatAndSmsDetailsBubbleActivity bubble = h.launch(ChatAndSmsDetailsBubbleActivity.class, bubbleIntent);
        assertTrue(h.until(() -> bubble.adapter.getItemCount() == 3, 10000));
        assertEquals("Can you send me the slides?", bubble.adapter.getMessage(2).text);
        AppHarness.screenshot(bubble, new File("target/chat-shots/bubble.png"));

        bubble.inputText.setText("On my way");
        bubble.findViewById(R.id.start_a_new_convo).performClick();
        // The sent text is in the adapter at once, before the server has it; the server's session
        // then holds four messages.
        assertEquals("On my way", bubble.adapter.getMessage(3).text);
        assertTrue(h.until(() -> h.server.state().messages("ses-alice-bob").size() == 4, 10000));
        JsonObject sent = h.server.state().lastMessageFrom("1001");
        assertEquals("ses-alice-bob", sent.get("session_id").getAsString());
        assertEquals("On my way", sent.get("text").getAsString());
    }

    /** Opens the new-chat picker from the chat tab's button. */
    private NewChatFragment picker(LinphoneActivity main) {
        // The picker is a navigation destination, so shown looks for it among the host's child
        // fragments.
        chatTab(main).requireView().findViewById(R.id.new_chat_fab).performClick();
        assertTrue(h.until(() -> shown(main, NewChatFragment.class) != null, 10000));
        h.settle(1000);
        return shown(main, NewChatFragment.class);
    }

    @Test
    public void newChatPicker() throws Exception {
        LinphoneActivity main = startApp();
        // Pick a colleague from the contacts: one-to-one chat with the id made from both users and the domain.
        NewChatFragment pick = picker(main);
        // A search that narrows to one contact; selecting it and tapping add opens a one-to-one
        // chat.
        pick.searchInput.setText("Carol");
        h.settle(1000);
        assertEquals(1, pick.adapter.getItemCount());
        pick.contactsList.findViewHolderForAdapterPosition(0).itemView.performClick();
        h.settle(1000);
        pick.rootView.findViewById(R.id.new_chat_add).performClick();
        assertTrue(h.until(() -> ChatAndSMSDetailsFragment.activeFragment != null && ChatAndSMSDetailsFragment.isResumed, 10000));
        // The conversation id is ApiClient.hash of both user ids and the domain, joined with no
        // separators.
        assertEquals(ApiClient.hash("1001@demo.example" + "1003@demo.example" + "demo.example"), ChatAndSMSDetailsFragment.conversationId);
        assertEquals("1003", ChatAndSMSDetailsFragment.contactNumber);
        ChatAndSMSDetailsFragment chat = ChatAndSMSDetailsFragment.activeFragment;
        send(chat, "Lunch?");
        assertTrue(h.until(() -> shows(chat, "Lunch?"), 10000));
        assertEquals(ChatAndSMSDetailsFragment.conversationId, h.server.state().lastMessageFrom("1001").get("session_id").getAsString());

        // A typed number: an SMS conversation from the saved number.
        main.onBackPressed();
        NewChatFragment typed = picker(main);
        // A 10-digit typed number. The id hashes the user, the saved SMS number, the typed number
        // with 1 prefixed, and the domain, and the screen opens in SMS mode.
        typed.searchInput.setText("5551234567");
        typed.rootView.findViewById(R.id.new_chat_add).performClick();
        assertTrue(h.until(() -> ChatAndSMSDetailsFragment.activeFragment != chat && ChatAndSMSDetailsFragment.isResumed, 10000));
        assertEquals(ApiClient.hash("1001@demo.example" + "15550100101" + "15551234567" + "demo.example"), ChatAndSMSDetailsFragment.conversationId);
        assertTrue(ChatAndSMSDetailsFragment.activeFragment.smsMode);
    }

    @Test
    public void groupSmsFromGroupCapableNumber() throws Exception {
        LinphoneActivity main = startApp();
        NewChatFragment pick = picker(main);
        String warning = main.getString(R.string.sms_number_unusable);
        // The unusable-number warning must be absent, so the saved number can send a group SMS.
        assertFalse(AppHarness.texts(pick.getDialog().getWindow().getDecorView()).contains(warning));
        // Pat from the list, then a typed number: both stay picked, and the add button opens the group.
        pick.searchInput.setText("Pat");
        h.settle(1000);
        pick.contactsList.findViewHolderForAdapterPosition(0).itemView.performClick();
        h.settle(1000);
        pick.searchInput.setText("5551234567");
        pick.rootView.findViewById(R.id.new_chat_add).performClick();
        h.settle(1000);
        // Two entries are picked: one contact and one typed number. A second tap on add opens the
        // group.
        assertEquals(2, pick.selectedContacts.size());
        pick.rootView.findViewById(R.id.new_chat_add).performClick();
        assertTrue(h.until(() -> ChatAndSMSDetailsFragment.activeFragment != null && ChatAndSMSDetailsFragment.isResumed, 10000));
        ChatAndSMSDetailsFragment group = ChatAndSMSDetailsFragment.activeFragment;
        // The group conversation opens with the input enabled.
        assertTrue(group.isGroup && group.messageInput.isEnabled());
        send(group, "Meeting at 3");
        assertTrue(h.until(() -> shows(group, "Meeting at 3"), 10000));
        JsonObject sent = h.server.state().lastMessageFrom("1001");
        assertEquals("15550100101", sent.get("from_num").getAsString());
        // The server session's participants must include the contact's number and the typed number
        // with 1 prefixed.
        String members = sessionValue(sent.get("session_id").getAsString(), "participants");
        assertTrue(members, members.contains("15550199876") && members.contains("15551234567"));
    }

    @Test
    public void groupBubbleStaysOpenWhenMemberWithSimilarIdLeaves() throws Exception {
        // Finishing the main screen first leaves the bubble as the only open screen.
        startApp().finish(); // the user left the app; the group's bubble is open
        h.settle();
        Intent bubbleIntent = new Intent(AppHarness.app(), ChatAndSmsDetailsBubbleActivity.class)
                .setAction("chat_bubble")
                .putExtra("id", "ses-project-team")
                .putExtra("participants", "1001,1002,1003")
                .putExtra("number", "1003")
                .putExtra("from_uid", "1003@demo.example")
                .putExtra("notification_session_name", "Project team")
                .putExtra("notification_dialed", "");
        ChatAndSmsDetailsBubbleActivity bubble = h.launch(ChatAndSmsDetailsBubbleActivity.class, bubbleIntent);
        assertTrue(h.until(() -> h.server.socketUsers().contains("1001@demo.example"), 10000));
        // Bob adds 10012, who then leaves (the stand-in takes the leaving member from "user"); Bob writes on.
        memberRequest("1002@demo.example", "object=messagesession&action=update&session_id=ses-project-team&add_participants=10012@demo.example");
        memberRequest("1002@demo.example", "object=messagesession&action=leave&session_id=ses-project-team&user=10012&domain=demo.example");
        memberRequest("1002@demo.example", "object=message&action=create&type=chat&session_id=ses-project-team&message=See you all");
        // The bubble must still be open, and its last item must be that next message.
        assertTrue("the bubble shows Bob's next message", h.until(() -> !bubble.isFinishing()
                && "See you all".equals(bubble.adapter.getMessage(bubble.adapter.getItemCount() - 1).text), 10000));
    }

    /** A request another member's app sends to the server, signed in as that member. */
    private void memberRequest(String login, String form) throws Exception {
        // Signs in as the other member through the harness's token service and posts the form to
        // the server's base URL with a Bearer token; the server must answer 202.
        String token = h.server.tokens().signIn(login).get("access_token").getAsString();
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(h.server.baseUrl()).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", "Bearer " + token);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(form.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        assertEquals(202, c.getResponseCode());
    }

    /** Hands the conversation a picked file as the gallery picker's answer. */
    private static void pick(LinphoneActivity main, ChatAndSMSDetailsFragment conversation, File file) {
        conversation.requireView().findViewById(R.id.open_media_picker).performClick();
        shadowOf(main).receiveResult(new Intent(MediaStore.ACTION_PICK_IMAGES), Activity.RESULT_OK, new Intent().setData(
                FileProvider.getUriForFile(AppHarness.app(), AppHarness.app().getPackageName() + ".provider", file)));
    }

    /** Taps the newest media message and returns the viewer it opens. */
    private MMSFullscreenView tapNewestMedia(ChatAndSMSDetailsFragment conversation) {
        // Scrolls the last item into view first so its holder exists, then clicks its image.
        int last = conversation.messageAdapter.getItemCount() - 1;
        conversation.messageRecycler.scrollToPosition(last);
        h.settle(500);
        conversation.messageRecycler.findViewHolderForAdapterPosition(last).itemView.findViewById(R.id.media_message_image).performClick();
        assertTrue(h.until(() -> h.current() instanceof MMSFullscreenView, 10000));
        h.settle(1000);
        return (MMSFullscreenView) h.current();
    }

    @Test
    public void fullScreenMediaViewer() throws Exception {
        LinphoneActivity main = startApp();
        ChatAndSMSDetailsFragment chat = open(main, 0);
        // A 320 by 240 PNG is picked in the chat. The viewer opened from it must be in photo mode
        // with an https URL, the image view visible and the video view gone.
        File photo = new File(AppHarness.app().getCacheDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 80, 40));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        pick(main, chat, photo);
        assertTrue(h.until(() -> showsMedia(chat, "chat-media"), 15000));
        MMSFullscreenView picture = tapNewestMedia(chat);
        assertTrue(picture.isPhoto);
        assertTrue(picture.mediaUrl.startsWith("https://"));
        assertEquals(View.VISIBLE, picture.imageView.getVisibility());
        assertEquals(View.GONE, picture.videoView.getVisibility());
        AppHarness.screenshot(picture, new File("target/chat-shots/viewer-image.png"));
        picture.onBackPressed();
        h.settle();

        // A small .mp4 file; the viewer opened from it must treat the media as video of type
        // video/mp4.
        File clip = new File(AppHarness.app().getCacheDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0, 'm', 'p', '4', '2', 'i', 's', 'o', 'm'});
        }
        pick(main, chat, clip);
        // Waits for the newest item to be video as well as for an uploaded chat media item.
        assertTrue(h.until(() -> chat.messageAdapter.getMessage(chat.messageAdapter.getItemCount() - 1).isVideo
                && showsMedia(chat, "chat-media"), 15000));
        MMSFullscreenView video = tapNewestMedia(chat);
        assertFalse(video.isPhoto);
        assertEquals("video/mp4", video.getMimeType());
        assertEquals(View.VISIBLE, video.videoView.getVisibility());
        assertEquals(View.GONE, video.imageView.getVisibility());
    }

    /**
     * Rules under sending: a chat takes media up to the chat limit (a file over the MMS limit goes
     * out here); text rows and media rows get their own holders, and an own message within a minute
     * of the one before folds its header.
     */
    @Test
    public void chatMediaLimitAndMessageRows() throws Exception {
        LinphoneActivity main = startApp();
        ChatAndSMSDetailsFragment chat = open(main, 0);
        send(chat, "first");
        assertTrue(h.until(() -> shows(chat, "first"), 10000));
        File big = new File(AppHarness.app().getCacheDir(), "big.gif");
        try (FileOutputStream out = new FileOutputStream(big)) {
            // One byte over the MMS limit, but in a chat it is still sent, as image/gif.
            out.write(new byte[ChatAndSMSDetailsFragment.max_server_media_bandwidth + 1]);
        }
        pick(main, chat, big);
        assertTrue(h.until(() -> showsMedia(chat, "chat-media"), 15000));
        assertEquals("image/gif", h.server.state().lastMessageFrom("1001").get("media_type").getAsString());
        send(chat, "last");
        assertTrue(h.until(() -> shows(chat, "last"), 10000));
        h.settle(1000);

        // The last three items are first, the media and last. The media row sent right after first
        // hides its header, while the two text rows show theirs.
        int n = chat.messageAdapter.getItemCount();
        RecyclerView.ViewHolder first = chat.messageRecycler.findViewHolderForAdapterPosition(n - 3);
        RecyclerView.ViewHolder media = chat.messageRecycler.findViewHolderForAdapterPosition(n - 2);
        RecyclerView.ViewHolder last = chat.messageRecycler.findViewHolderForAdapterPosition(n - 1);
        assertTrue(first instanceof TextMessageHolder);
        assertTrue(media instanceof MediaMessageHolder);
        assertTrue(last instanceof TextMessageHolder);
        assertEquals(View.VISIBLE, ((TextMessageHolder) first).header.getVisibility());
        assertEquals(View.GONE, ((MediaMessageHolder) media).header.getVisibility());
        assertEquals(View.VISIBLE, ((TextMessageHolder) last).header.getVisibility());
        AppHarness.screenshot(main, new File("target/chat-shots/rows.png"));
    }

    /** Taps an item of the toolbar menu. */
    private void menu(LinphoneActivity main, int id) {
        // performIdentifierAction returns false when no item has the id, so a missing menu entry
        // fails here.
        assertTrue(main.toolbar.getMenu().performIdentifierAction(id, 0));
        h.settle(1000);
    }

    /**
     * Depth-first search that returns the first view of the type, the root itself included, or
     * null.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void manageConversations() throws Exception {
        LinphoneActivity main = startApp();
        ChatAndSMSDetailsFragment group = open(main, 1);
        // Rename the group.
        menu(main, R.id.shell_group_rename);
        // The rename dialog's first EditText takes the new name. The positive button must save it
        // on the server and show it as the toolbar title.
        Dialog rename = ShadowDialog.getLatestDialog();
        find(rename.getWindow().getDecorView(), EditText.class).setText("Launch crew");
        ((androidx.appcompat.app.AlertDialog) rename).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(h.until(() -> "Launch crew".equals(sessionValue("ses-project-team", "session_name")), 10000));
        assertEquals("Launch crew", main.toolbar.getTitle().toString());
        // The group was muted: the menu unmutes it.
        menu(main, R.id.chat_mute);
        // The group starts muted, so the mute item now unmutes it in the user's server state.
        assertTrue(h.until(() -> "no".equals(stateOf("ses-project-team", "1001@demo.example", "muted")), 10000));
        // Participants: the others are listed by name.
        menu(main, R.id.chat_participants);
        assertTrue(h.until(() -> shown(main, ViewParticipantsFragment.class) != null, 10000));
        h.settle(1000);
        // All the participant screen's texts, joined with bars; both other members' names must be
        // among them.
        String shown = texts(shown(main, ViewParticipantsFragment.class).requireView());
        assertTrue(shown, shown.contains("Bob Brown") && shown.contains("Carol Chen"));
        main.onBackPressed();
        h.settle();
        // Add participant opens the contact picker.
        menu(main, R.id.chat_add_participant);
        assertTrue(h.until(() -> shown(main, NewChatFragment.class) != null, 10000));
        main.onBackPressed();
        main.onBackPressed();
        h.settle();
        // Leave the group: it leaves the list and the server's members.
        open(main, "ses-project-team");
        // Leaving removes the session from the local list and the user from the server's
        // participants.
        menu(main, R.id.shell_group_leave);
        assertTrue(h.until(() -> ChatSession.findSession("ses-project-team") == null
                && !sessionValue("ses-project-team", "participants").contains("1001@demo.example"), 10000));

        // One-to-one: mute, then delete.
        open(main, "ses-alice-bob");
        // The one-to-one chat starts unmuted, so the same mute item now mutes it.
        menu(main, R.id.chat_mute);
        assertTrue(h.until(() -> "yes".equals(stateOf("ses-alice-bob", "1001@demo.example", "muted")), 10000));
        // Delete removes the session locally and marks it deleted in the user's server state.
        menu(main, R.id.shell_chat_delete);
        assertTrue(h.until(() -> ChatSession.findSession("ses-alice-bob") == null
                && "true".equals(stateOf("ses-alice-bob", "1001@demo.example", "deleted")), 10000));
    }

    /** A fragment of that type the navigation host shows (dialog destinations included). */
    private static <T extends Fragment> T shown(LinphoneActivity main, Class<T> type) {
        // The navigation host's child fragments are its destinations; only one that is added and
        // not being removed counts.
        Fragment host = main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        for (Fragment fragment : host.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.isAdded() && !fragment.isRemoving()) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /**
     * Depth-first, appending each TextView's text followed by a bar.
     */
    private static String texts(View root) {
        StringBuilder out = new StringBuilder();
        if (root instanceof TextView) {
            out.append(((TextView) root).getText()).append('|');
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.append(texts(group.getChildAt(i)));
            }
        }
        return out.toString();
    }

    private String sessionValue(String sessionId, String key) {
        for (JsonObject ses : h.server.state().sessions()) {
            if (ses.get("session_id").getAsString().equals(sessionId)) {
                // The JSON value's toString with quotes stripped, so a string and an array both
                // read as plain text for contains checks; returns null if no session has the id.
                return ses.get(key).toString().replace("\"", "");
            }
        }
        return null;
    }

    private String stateOf(String sessionId, String uid, String key) {
        for (JsonObject ses : h.server.state().sessions()) {
            if (ses.get("session_id").getAsString().equals(sessionId)) {
                // Reads the session's state object, then the user's entry, then the key; returns
                // null if no session has the id.
                return ses.getAsJsonObject("state").getAsJsonObject(uid).get(key).getAsString();
            }
        }
        return null;
    }
}
