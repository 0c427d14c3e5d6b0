package jobs.contacts;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.DialerBottomSheetFragment;
import com.lanralin.snapmobileandroid.fragments.TabFragment;
import com.lanralin.snapmobileandroid.fragments.tabs.details.ChatAndSMSDetailsFragment;
import com.lanralin.snapmobileandroid.objects.MessageQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneActivity;
import org.linphone.core.Call;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import app.calls.CallHistoryFragment;
import app.listeners.LinphoneManager;
import testsupport.AppHarness;
import testsupport.Sessions;

/** Call history, contacts, video meetings and number pickers of a returning user. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactsJobsTest {
    /**
     * Created anew in setUp and stopped in tearDown, so no test sees another test's server state,
     * activities or recorded intents.
     */
    private AppHarness h;
    /**
     * Null until launch() runs; helpers that read it, such as button(), need a test to call
     * launch() first.
     */
    private LinphoneActivity main;

    /**
     * The session is stored before any launch, so the activity starts signed in, and records a
     * test adds before launch() are there for the first load.
     */
    @Before
    public void setUp() {
        h = AppHarness.start();
        Sessions.storeReturningUser(AppHarness.app(), h.server, "1001@demo.example");
    }

    /**
     * Stopping the harness after each test ends whatever it started for that test.
     */
    @After
    public void tearDown() {
        h.stop();
    }

    /**
     * Tests that seed the server or grant permissions do so before this call, so the activity
     * starts with them in place.
     */
    private void launch() {
        main = h.launchMain();
    }

    // ---- acting as the user ----

    /** The main window, laid out at phone size. */
    private View screen() {
        View root = main.getWindow().getDecorView();
        // An explicit measure and layout pass at 480 by 800 is needed before isShown checks and
        // holder lookups, because lookups such as findViewHolderForAdapterPosition only find what
        // a layout pass has bound.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        return root;
    }

    /** The window of the dialog shown last, laid out at phone size. */
    private static View dialog() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        View root = dialog.getWindow().getDecorView();
        // The height is AT_MOST 800, so a dialog keeps its own measured height, and the layout
        // then uses that height rather than a full screen.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 480, root.getMeasuredHeight());
        return root;
    }

    /**
     * The isShown check fails the test if the view or any ancestor is hidden, so a tap never
     * reaches a view the user could not touch; settle then runs the work the click queued.
     */
    private void tap(View view) {
        assertTrue("not shown: " + view, view.isShown());
        view.performClick();
        h.settle();
    }

    /** Taps the row (the nearest clickable view) that shows the text. */
    private void tapText(View root, String wanted) {
        View view = text(root, wanted);
        assertNotNull("no \"" + wanted + "\" in " + texts(root), view);
        // A text label is usually not clickable itself, so the walk climbs parents until it
        // reaches the row or button that handles the click.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        tap(view);
    }

    /**
     * The tab layout's first child holds one view per tab, so position is the tab index, for
     * example TabFragment.callHistoryPage.
     */
    private void openTab(int position) {
        tap(((ViewGroup) TabFragment.tabLayout.getChildAt(0)).getChildAt(position));
    }

    /** Opens the spinner's list and picks an entry. */
    private void pick(Spinner spinner, int position) {
        // Clicking the spinner opens its drop-down as a popup window, which the application shadow
        // reports as the latest popup.
        spinner.performClick();
        PopupWindow popup = shadowOf(AppHarness.app()).getLatestPopupWindow();
        ListView list = find(popup.getContentView(), ListView.class);
        // The item view passed is null and the id comes from the adapter, so the spinner gets the
        // selection without any row being laid out.
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
        h.settle();
    }

    /** Picks the entry of the dialog's list that shows the text. */
    private void pickItem(View dialog, String wanted) {
        ListView list = find(dialog, ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh with getView(i, null, list), so matching works even for rows
            // the list has not laid out yet, and the built view is passed with the click.
            View item = list.getAdapter().getView(i, null, list);
            if (text(item, wanted) != null) {
                list.performItemClick(item, i, list.getAdapter().getItemId(i));
                h.settle();
                return;
            }
        }
        // Reached only when no row shows the exact text; the message lists every shown text of the
        // dialog.
        fail("no " + wanted + " in " + texts(dialog));
    }

    /** Pulls the list down with a finger until the layout's spinner shows, and lets go. */
    private void pullDown(SwipeRefreshLayout layout, View list) throws Exception {
        long t = SystemClock.uptimeMillis();
        int[] at = new int[2];
        list.getLocationInWindow(at);
        float x = at[0] + list.getWidth() / 2f;
        // The finger goes down 20 px below the list's top edge, at its horizontal centre in window
        // coordinates.
        float y = at[1] + 20;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of 60 px each, 16 ms apart, take the finger 600 px down; the lift comes at 200
        // ms at that same point.
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, y + i * 60, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + 600, 0));
        // The gesture alone must put the layout into its refreshing state; without that, the pull
        // was not long enough to count.
        assertTrue(layout.isRefreshing());
        // the layout tells its listener when the spinner's drop animation has been drawn, which
        // this host does not draw
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // getDeclaredField reads a private field by name, so it throws NoSuchFieldException if the
        // library's field is not named mListener.
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        h.settle();
    }

    /**
     * Depth-first search in child order that checks the root first, so it returns the outermost
     * and earliest view of the type, or null.
     */
    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shown view whose text is exactly this. */
    private static TextView text(View root, String wanted) {
        // A view that is not VISIBLE hides its whole subtree, so a match under a GONE or INVISIBLE
        // parent is never returned; the text must equal the wanted string exactly.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && wanted.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), wanted);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Collects the texts in the same order and under the same visibility rule as text(), so
     * failure messages list exactly what text() could have matched.
     */
    private static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        if (root.getVisibility() == View.VISIBLE) {
            if (root instanceof TextView) {
                out.add(((TextView) root).getText().toString());
            }
            if (root instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                    out.addAll(texts(((ViewGroup) root).getChildAt(i)));
                }
            }
        }
        return out;
    }

    /**
     * Each expected string must match one shown text exactly, including leading spaces such as "
     * Queue Sales"; order and extra texts do not matter.
     */
    private static void assertShows(View root, String... expected) {
        List<String> shown = texts(root);
        for (String text : expected) {
            assertTrue(text + " not in " + shown, shown.contains(text));
        }
    }

    /** The row of a contact's details whose value is this text. */
    private static View row(View root, String value) {
        // The view with id contact_row_value is cast to TextView, and its text must equal the
        // value exactly, for example the formatted "+1 (555) 019-9876" rather than its digits.
        if (root.getId() == R.id.contact_row_value && root.isShown() && value.equals(((TextView) root).getText().toString())) {
            View view = root;
            // findViewById also matches the view itself and its descendants, so the climb stops at
            // the first ancestor that contains a dial button, which counts as the whole row.
            while (view.findViewById(R.id.contact_row_dial) == null) {
                view = (View) view.getParent();
            }
            return view;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = row(((ViewGroup) root).getChildAt(i), value);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Fails at once when the SIP core has no current call, so a tap that should have dialled is
     * caught here.
     */
    private static Call currentCall() {
        Call call = LinphoneManager.getCore().getCurrentCall();
        assertNotNull(call);
        return call;
    }

    /** The shown image button described by this string (the meeting buttons). */
    private View button(View root, int description) {
        String wanted = main.getString(description);
        if (root.isShown() && root instanceof android.widget.ImageView && wanted.contentEquals(String.valueOf(root.getContentDescription()))) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = button(((ViewGroup) root).getChildAt(i), description);
                if (found != null) {
                    return found;
                }
            }
        }
        // Only the search started at the window's decor view fails; nested calls return null, so
        // their parents can keep searching other children.
        return root == main.getWindow().getDecorView() ? fail(wanted) : null;
    }

    /**
     * Declared to return View so it can sit in button()'s conditional expression, but it always
     * throws.
     */
    private static View fail(String what) {
        throw new AssertionError("no button " + what);
    }

    /**
     * Only the newest recorded outside intent is read, and it must be a VIEW intent; its data
     * string is the page address handed to the browser.
     */
    private String lastPage() {
        Intent page = h.outsideIntents.get(h.outsideIntents.size() - 1);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        return page.getDataString();
    }

    /**
     * Rows are bound only near the visible area, so each position is scrolled to and laid out
     * before its holder is looked up; returns null if no row shows the name.
     */
    private View historyRow(RecyclerView list, String name) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            screen();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && text(holder.itemView, name) != null) {
                return holder.itemView;
            }
        }
        return null;
    }

    // ---- jobs ----

    /** The call history tab: rows, paging, filter, pull to refresh, missed-call badge, dial. */
    @Test
    public void callHistoryTab() throws Exception {
        // Twenty answered records numbered 15550101000 to 15550101019, named Caller 0 to Caller
        // 19, lasting 30 to 49 seconds.
        for (int i = 0; i < 20; i++) {
            h.server.state().addCallRecord("1001", "1555010" + (1000 + i), "Caller " + i, true, true, 30 + i);
        }
        // The permission is granted before launch so the missed-call notification can be posted.
        shadowOf(AppHarness.app()).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        launch();
        // a call rings and the caller gives up: a missed-call notification and a badge on the tab
        Call call = LinphoneManager.getCore().standInIncomingCall("15550144999", "Late Caller");
        h.settle();
        // The remote side hangs up before the call is answered, which the app treats as missed:
        // the tab gets a badge and one notification is posted.
        call.standInRemoteHangup();
        h.settle();
        TabLayout.Tab historyTab = TabFragment.tabLayout.getTabAt(TabFragment.callHistoryPage);
        assertNotNull(historyTab.getBadge());
        NotificationManager notifications = main.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(notifications).getActiveNotifications().length);

        openTab(TabFragment.callHistoryPage);
        CallHistoryFragment history = CallHistoryFragment.instance;
        RecyclerView list = history.callList;
        screen();
        // Opening the history tab clears both the badge and the notification.
        assertNull(historyTab.getBadge());
        assertEquals(0, shadowOf(notifications).getActiveNotifications().length);
        assertEquals(20, list.getAdapter().getItemCount());
        assertNotNull(text(list.findViewHolderForAdapterPosition(0).itemView, "Caller 0"));

        // the end of the list asks for the next page
        list.scrollToPosition(8);
        screen();
        // Scrolling 2000 px past row 8 reaches the list's end, which loads the next page: the
        // count grows from 20 to 26.
        list.scrollBy(0, 2000);
        h.settle();
        assertEquals(26, list.getAdapter().getItemCount());
        // The latest call-history request must start at 20, the number of rows already held, so
        // the second page does not repeat the first.
        assertEquals("20", h.server.requests().stream().filter(r -> "cdr2".equals(r.get("object")))
                .reduce((a, b) -> b).get().get("start"));

        // the toolbar filter: missed calls only
        pick(main.findViewById(R.id.toolbarSpinner), 1);
        // Position 1 of the toolbar spinner is the missed filter; only two seeded records are
        // missed, none of the twenty Caller rows.
        assertShows(screen(), "Missed calls", "Unknown Caller", "Carol Chen");
        assertEquals(2, list.getAdapter().getItemCount());
        // Position 0 restores the full list before the pull.
        pick(main.findViewById(R.id.toolbarSpinner), 0);

        // a call made meanwhile appears after a pull
        h.server.state().addCallRecord("1001", "15550123123", "Fresh Caller", true, true, 12);
        // and one whose caller sent no name, listed under the number
        h.server.state().addCallRecord("1001", "15550123199", "", true, true, 14);
        list.scrollToPosition(0);
        screen();
        // The list is at its top first, because a pull only starts a refresh from there.
        pullDown(history.callSwipeRefresh, list);
        list.scrollToPosition(0);
        screen();
        View top = list.findViewHolderForAdapterPosition(0).itemView;
        assertNotNull(text(top, "Fresh Caller"));
        View nameless = list.findViewHolderForAdapterPosition(1).itemView;
        assertNotNull(texts(nameless).toString(), text(nameless, "15550123199"));

        // the row's dial button calls the number
        tap(top.findViewById(R.id.call_history_dial));
        assertEquals(Call.Dir.Outgoing, currentCall().getDir());
        assertTrue(currentCall().getRemoteAddress().asStringUriOnly().startsWith("sip:15550123123@"));
    }

    /** A call's details, call back, create a contact, add the number to a contact, delete. */
    @Test
    public void callHistoryDetails() throws Exception {
        // 3725 seconds make one hour (3600), two minutes (120) and five seconds, shown as "1 hour,
        // 2 minutes, 5 seconds".
        JsonObject cdr = h.server.state().addCallRecord("1001", "15550166666", "Otto Out", false, true, 3725);
        launch();
        openTab(TabFragment.callHistoryPage);
        tapText(screen(), "Otto Out");
        // The record's start time is stored as GMT text and shown in the device's default zone, so
        // the expected string is built the same way: the GMT text is parsed, then formatted in the
        // default zone.
        SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        String when = new SimpleDateFormat("EEEE, MMMM d, yyyy 'at' hh:mm aaa").format(gmt.parse(cdr.get("time_start").getAsString()));
        assertShows(screen(), "Otto Out", "+1 (555) 016-6666", "Outbound call", when, "1 hour, 2 minutes, 5 seconds",
                "Call back +1 (555) 016-6666", "Create contact", "Add to existing contact");
        // Delete is not offered while the number belongs to no contact.
        assertNull(text(screen(), "Delete"));

        tapText(screen(), "Create contact");
        // The new-contact form opens with the record's number already filled in, as bare digits.
        assertEquals("15550166666", ((EditText) main.findViewById(R.id.add_contact_number)).getText().toString());
        main.onBackPressed();
        h.settle();

        // the picker: a contact, then the kind of number it lacks; the form stores it with the contact
        tapText(screen(), "Add to existing contact");
        // The picker first lists contacts, then the kinds of number the chosen contact lacks;
        // choosing Mobile number opens the edit form prefilled with Pat's data.
        tapText(dialog(), "Pat Customer");
        tapText(dialog(), "Mobile number");
        assertEquals("Pat", ((EditText) main.findViewById(R.id.add_contact_first_name)).getText().toString());
        tapText(screen(), "Save");
        // The number is saved in the cell_phone field of the first stored contact, and the details
        // then name Pat and offer Delete.
        assertEquals("15550166666", h.server.state().contacts("1001").get(0).get("cell_phone").getAsString());
        assertShows(screen(), "Pat Customer", "Call back Pat Customer", "Delete");

        tapText(screen(), "Call back Pat Customer");
        assertTrue(currentCall().getRemoteAddress().asStringUriOnly().startsWith("sip:15550166666@"));
        currentCall().terminate();
        h.settle();

        // delete the caller's contact, after the confirmation
        tapText(screen(), "Delete");
        tapText(dialog(), "Delete");
        // Deleting Pat's contact leaves Quinn as the only contact, and the app returns to the tab
        // screen.
        assertTrue(h.until(() -> h.server.state().contacts("1001").size() == 1, 5000));
        assertEquals("Quinn", h.server.state().contacts("1001").get(0).get("first_name").getAsString());
        assertTrue(main.getCurrentFragment() instanceof TabFragment);
    }

    /** A contact's details, its call, chat, star, edit (an empty name is refused) and delete. */
    @Test
    public void contactDetails() throws Exception {
        launch();
        openTab(TabFragment.contactsPage);
        tapText(screen(), "Pat Customer");
        // The details list each value above its label, with the phone number shown in formatted
        // form.
        assertShows(screen(), "+1 (555) 019-9876", "Primary phone", "pat@customer.example", "Email address",
                "Customer Co", "Company", "Name", "Pat Customer", "Contact ID");

        tap(main.findViewById(R.id.fab));
        // The star button writes favorite as "no" to the server's record; h.until gives the server
        // up to 5000 ms to show it.
        assertTrue(h.until(() -> "no".equals(h.server.state().contacts("1001").get(0).get("favorite").getAsString()), 5000));

        // The dial button of the phone row calls the bare digits 15550199876.
        tap(row(screen(), "+1 (555) 019-9876").findViewById(R.id.contact_row_dial));
        assertTrue(currentCall().getRemoteAddress().asStringUriOnly().contains("15550199876@"));
        currentCall().terminate();
        h.settle();

        // The chat button opens the conversation screen, and Back returns to the details.
        tap(row(screen(), "+1 (555) 019-9876").findViewById(R.id.contact_row_chat));
        assertTrue(main.getCurrentFragment() instanceof ChatAndSMSDetailsFragment);
        main.onBackPressed();
        h.settle();

        // edit: an empty first name is refused, a filled one is stored and shown
        tap(row(screen(), "Name").findViewById(R.id.contact_row_action));
        EditText first = main.findViewById(R.id.add_contact_first_name);
        assertEquals("Pat", first.getText().toString());
        // A single space counts as empty: Save shows "Required" under the field and sends no
        // update request, which the unchanged update count proves.
        first.setText(" ");
        int updates = h.server.count("contact", "update");
        tapText(screen(), "Save");
        assertEquals("Required", String.valueOf(((TextInputLayout) main.findViewById(R.id.add_contact_first_name_layout)).getError()));
        assertEquals(updates, h.server.count("contact", "update"));
        first.setText("Patricia");
        tapText(screen(), "Save");
        // After a valid save the server holds the new first name and the details title shows
        // "Patricia Customer".
        assertEquals("Patricia", h.server.state().contacts("1001").get(0).get("first_name").getAsString());
        assertShows(screen(), "Patricia Customer");

        // The Contact ID row's action asks for confirmation before deleting; afterwards one
        // contact remains and the dial button is shown again.
        tap(row(screen(), "Contact ID").findViewById(R.id.contact_row_action));
        tapText(dialog(), "Delete");
        assertTrue(h.until(() -> h.server.state().contacts("1001").size() == 1, 5000));
        assertTrue(main.getCurrentFragment() instanceof TabFragment);
        assertTrue(main.findViewById(R.id.dial_fab).isShown());
    }

    /** A video meeting with a contact (portal call, browser page); the meeting room and join by ID. */
    @Test
    public void conference() throws Exception {
        launch();
        openTab(TabFragment.contactsPage);
        tapText(screen(), "Pat Customer");
        tap(row(screen(), "+1 (555) 019-9876").findViewById(R.id.contact_row_conference));
        // The newest conference on the server is the one this tap created; its participants list
        // holds the formatted number.
        List<JsonObject> meetings = h.server.state().conferences();
        JsonObject meeting = meetings.get(meetings.size() - 1);
        assertEquals("[\"+1 (555) 019-9876\"]", meeting.get("participants").toString());
        String room = meeting.get("room_url").getAsString();
        // The sign-in address carries host id 1001 and a login key built from the hex hash of the
        // user's address, followed by the URL-encoded redirect.
        String signIn = "https://video.demo.example/mobile_auth?host_id=1001&login_token_public_key=lt-"
                + Integer.toHexString("1001@demo.example".hashCode()) + "&redirect_url=";
        // The redirect is /conf/call/ plus the last path segment of room_url, then
        // ?skipJoin=false; for a room ending in abc it encodes to
        // %2Fconf%2Fcall%2Fabc%3FskipJoin%3Dfalse.
        assertEquals(signIn + URLEncoder.encode("/conf/call/" + room.substring(room.lastIndexOf('/') + 1) + "?skipJoin=false", "UTF-8"),
                lastPage());
        main.onBackPressed();
        h.settle();

        // the meeting room: link copied, its details, the start and schedule pages
        openTab(TabFragment.iotumVideoPage);
        // Copy puts the user's room link, built from the user id 1001, on the clipboard.
        tapText(screen(), "Copy");
        assertEquals("https://video.demo.example/1001",
                main.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        tapText(screen(), "Meeting info");
        // Meeting info shows the SIP address and the dial-out number 801001; the dialog is
        // dismissed before the next step.
        assertShows(dialog(), "SIP number: sip:801001@video.demo.example", "Dial-out number: 801001");
        ShadowDialog.getLatestDialog().dismiss();
        h.settle();
        // The video button is tapped before each meeting action, and button() accepts only shown
        // views, so each action button must be shown after that tap.
        tap(button(screen(), R.string.meeting_video));
        tap(button(screen(), R.string.meeting_start));
        assertTrue(lastPage().endsWith("&redirect_url=%2Fconf%2Fcall%2F801001%3FskipJoin%3Dfalse"));
        tap(button(screen(), R.string.meeting_video));
        tap(button(screen(), R.string.meeting_schedule));
        // The schedule redirect is encoded without a leading slash, unlike the call redirects.
        assertTrue(lastPage().endsWith("&redirect_url=conf%2Fconferences%2Fschedule"));

        // join by ID: an empty ID is refused, Cancel closes, Join opens the meeting's page
        int pages = h.outsideIntents.size();
        tap(button(screen(), R.string.meeting_video));
        tap(button(screen(), R.string.join_meeting_title));
        View join = dialog();
        tapText(join, "Join");
        // Join with an empty field sets an error on the input and keeps the dialog open.
        assertEquals("Enter a room ID", String.valueOf(((EditText) join.findViewById(R.id.dialog_input)).getError()));
        tapText(join, "Cancel");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(pages, h.outsideIntents.size());
        tap(button(screen(), R.string.meeting_video));
        tap(button(screen(), R.string.join_meeting_title));
        join = dialog();
        ((EditText) join.findViewById(R.id.dialog_input)).setText("4242");
        tapText(join, "Join");
        // The room ID 4242 becomes the redirect /conf/call/4242?skipJoin=false behind the same
        // sign-in address.
        assertEquals(signIn + "%2Fconf%2Fcall%2F4242%3FskipJoin%3Dfalse", lastPage());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void meetingRoomOfAProfileWithoutDialOutNumber() throws Exception {
        launch();
        openTab(TabFragment.iotumVideoPage);
        // The stored profile is read as JSON from the encrypted preferences, its dialout_number is
        // removed, and it is written back with commit.
        android.content.SharedPreferences prefs = com.lanralin.snapmobileandroid.utilities.SharedPreferencesUtility.createEncryptedPreferences(main);
        JsonObject profile = com.google.gson.JsonParser.parseString(prefs.getString("user_profile", null)).getAsJsonObject();
        profile.remove("dialout_number");
        prefs.edit().putString("user_profile", profile.toString()).commit();
        // The activity is paused and resumed through its Robolectric controller after the profile
        // changes, before any checks.
        h.activities.stream().filter(c -> c.get() == main).findFirst().get().pause().resume();
        h.settle();

        int pages = h.outsideIntents.size();
        tap(button(screen(), R.string.meeting_video));
        tap(button(screen(), R.string.meeting_start));
        // Without a dial-out number, Start opens no page, so the outside intent count stays the
        // same.
        assertEquals(pages, h.outsideIntents.size());
        tapText(screen(), "Meeting info");
        // The info dialog still shows the SIP address and leaves the dial-out value empty.
        assertShows(dialog(), "Dial-out number: ", "SIP number: sip:801001@video.demo.example");
    }

    /** A contact's number list in the dialer; the SMS from-number picker of a conversation. */
    @Test
    public void numberPickers() throws Exception {
        launch();
        tap(main.findViewById(R.id.dial_fab));
        // Choosing Quinn in the dialer opens a second dialog listing that contact's numbers.
        tapText(dialog(), "Quinn Vendor");
        View numbers = dialog();
        assertShows(numbers, "15550188002", "15550188003", "15550188009");
        // Three rows prove that each number appears only once in the list.
        assertEquals("each number once", 3, find(numbers, ListView.class).getAdapter().getCount());
        pickItem(numbers, "15550188009");
        assertTrue(currentCall().getRemoteAddress().asStringUriOnly().startsWith("sip:15550188009@"));
        // Picking a number dials it and closes the dialer sheet, whose static instance is then
        // null.
        assertNull(DialerBottomSheetFragment.instance);
        currentCall().terminate();
        h.settle();

        openTab(TabFragment.contactsPage);
        tapText(screen(), "Pat Customer");
        tap(row(screen(), "+1 (555) 019-9876").findViewById(R.id.contact_row_chat));
        // The conversation header shows the current sending number; tapping it opens the picker.
        tapText(screen(), "From: +1 (555) 010-0101");
        View picker = dialog();
        assertShows(picker, "From:", "15550100101", "15550100102");
        pickItem(picker, "15550100102");
        assertShows(screen(), "From: +1 (555) 010-0102");
        // Choosing the second number makes it the active sending number and stores both the int 1
        // and the number under the preference keys read here.
        assertEquals("15550100102", MessageQueue.activeAni);
        ChatAndSMSDetailsFragment conversation = (ChatAndSMSDetailsFragment) main.getCurrentFragment();
        assertEquals(1, conversation.prefs.getInt("Saved SMS Number", -1));
        assertEquals("15550100102", conversation.prefs.getString("Default SMS Number", null));
    }

    /** The same for a contact of the device's address book: e-mail action, the device's editor, re-read on return. */
    @Test
    public void deviceContactDetails() throws Exception {
        // The stub address book is cleared and registered as the contacts provider, and
        // READ_CONTACTS is granted before launch, so the app can read Dora's entry on start.
        stubs.device.AddressBook.clear();
        stubs.device.AddressBook.Person dora = stubs.device.AddressBook.add("Dora Device", "15550177777", "dora@home.example");
        org.robolectric.Robolectric.setupContentProvider(stubs.device.AddressBook.class, "com.android.contacts");
        shadowOf(AppHarness.app()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        launch();
        // her only number is called at once from the dialer
        tap(main.findViewById(R.id.dial_fab));
        // With a single number Dora is called straight away, without a number list.
        tapText(dialog(), "Dora Device");
        assertTrue(currentCall().getRemoteAddress().asStringUriOnly().startsWith("sip:15550177777@"));
        currentCall().terminate();
        h.settle();

        openTab(TabFragment.contactsPage);
        // Pat's details are opened and closed before Dora's, so Dora's screen follows a server
        // contact's screen.
        tapText(screen(), "Pat Customer");
        main.onBackPressed();
        h.settle();
        tapText(screen(), "Dora Device");
        assertEquals("Dora Device", String.valueOf(main.getSupportActionBar().getTitle()));
        assertShows(screen(), "+1 (555) 017-7777", "Secondary phone", "dora@home.example", "Name", "Dora Device");
        // The star button is hidden for a contact from the device's address book.
        assertFalse(main.findViewById(R.id.fab).isShown());

        // The e-mail row's action sends a SENDTO intent with a mailto address.
        tap(row(screen(), "dora@home.example").findViewById(R.id.contact_row_action));
        Intent mail = h.outsideIntents.get(h.outsideIntents.size() - 1);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("dora@home.example", mail.getData().getSchemeSpecificPart());

        // The Name row's action hands editing to the device's editor through an EDIT intent on the
        // contact's content URI.
        tap(row(screen(), "Name").findViewById(R.id.contact_row_action));
        Intent edit = h.outsideIntents.get(h.outsideIntents.size() - 1);
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals("content://com.android.contacts/contacts/" + dora.id, edit.getDataString());
        // the user adds an address in the device's editor and comes back
        dora.emails.add("dora@work.example");
        org.robolectric.android.controller.ActivityController<?> shell = h.activities.stream()
                .filter(c -> c.get() == main).findFirst().get();
        shell.pause().resume();
        h.settle();
        assertShows(screen(), "dora@home.example", "dora@work.example");
        assertEquals("Contact updated", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    // ---- the rules the jobs rest on ----

    /** Each kind of call record lands under its filter; a moved call is not listed; a queue call names its queue. */
    @Test
    public void callKindsAndFilters() throws Exception {
        // A record whose number is MoveMyCall is not listed, so the list still holds six rows.
        h.server.state().addCallRecord("1001", "MoveMyCall", "Moved", false, true, 5);
        launch();
        openTab(TabFragment.callHistoryPage);
        RecyclerView list = CallHistoryFragment.instance.callList;
        assertEquals(6, list.getAdapter().getItemCount());
        // The queue call's row shows where it was redirected, with two leading spaces in the text.
        assertShows(historyRow(list, "Sales Line"), "  Redirected to Sales");
        // Position 2 keeps the four incoming records and position 3 the two outgoing ones;
        // position 0 restores all.
        pick(main.findViewById(R.id.toolbarSpinner), 2);
        assertShows(screen(), "Incoming calls", "Bob Brown", "Sales Line", "Unknown Caller", "Carol Chen");
        assertEquals(4, list.getAdapter().getItemCount());
        pick(main.findViewById(R.id.toolbarSpinner), 3);
        assertShows(screen(), "Outgoing calls", "Pat Customer", "Dan Diaz");
        assertEquals(2, list.getAdapter().getItemCount());
        pick(main.findViewById(R.id.toolbarSpinner), 0);
        tap(historyRow(list, "Sales Line"));
        // Its details give 96 seconds as "1 minute, 36 seconds" and name the queue.
        assertShows(screen(), "Sales Line", "Inbound call", "1 minute, 36 seconds", "  Queue Sales");
    }

    /** The new-contact form: e-mail rows are checked, both names are required, the contact is stored. */
    @Test
    public void newContactForm() throws Exception {
        launch();
        openTab(TabFragment.callHistoryPage);
        tapText(screen(), "Unknown Caller");
        tapText(screen(), "Create contact");
        ((EditText) main.findViewById(R.id.add_contact_first_name)).setText("Uma");
        EditText email = (EditText) find(main.findViewById(R.id.add_contact_email_container), EditText.class);
        // An address without a domain shows an error at once, and the container still holds one
        // e-mail row.
        email.setText("uma@");
        assertEquals("Not a valid email address", String.valueOf(((TextInputLayout) main.findViewById(R.id.email_layout)).getError()));
        ViewGroup emails = main.findViewById(R.id.add_contact_email_container);
        assertEquals(1, emails.getChildCount());
        email.setText("uma@caller.example");
        // A valid address adds an empty second row, so the container holds two.
        assertEquals(2, emails.getChildCount());
        int creates = h.server.count("contact", "create");
        tapText(screen(), "Save");
        // Save with an empty last name shows "Required" and sends no create request.
        assertEquals("Required", String.valueOf(((TextInputLayout) main.findViewById(R.id.add_contact_last_name_layout)).getError()));
        assertEquals(creates, h.server.count("contact", "create"));
        ((EditText) main.findViewById(R.id.add_contact_last_name)).setText("Unknown");
        tapText(screen(), "Save");
        // Index 2 follows the two contacts the user already has; the cell_phone value is the
        // Unknown Caller record's number.
        JsonObject stored = h.server.state().contacts("1001").get(2);
        assertEquals("Uma", stored.get("first_name").getAsString());
        assertEquals("15550144321", stored.get("cell_phone").getAsString());
        assertEquals("uma@caller.example", stored.get("email").getAsString());
        assertShows(screen(), "Uma Unknown", "Call back Uma Unknown");
    }

    /** A meeting asked for with an expired sign-in renews it once, keeps the user in, and works again. */
    @Test
    public void conferenceAfterExpiredSignIn() throws Exception {
        launch();
        openTab(TabFragment.contactsPage);
        tapText(screen(), "Pat Customer");
        // All access tokens expire before the tap, so the meeting request is first refused.
        h.server.tokens().expireAccessTokens();
        tap(row(screen(), "+1 (555) 019-9876").findViewById(R.id.contact_row_conference));
        assertTrue(h.current() instanceof LinphoneActivity);
        assertEquals(0, h.outsideIntents.size());
        long renewals = h.server.requests().stream().filter(r -> "refresh_token".equals(r.get("grant_type"))).count();
        // Exactly one token renewal is sent, the user stays in the main activity and no page
        // opens.
        assertEquals(1, renewals);
        tap(row(screen(), "+1 (555) 019-9876").findViewById(R.id.contact_row_conference));
        // A second tap, now with a renewed token, opens the sign-in page.
        assertTrue(lastPage().startsWith("https://video.demo.example/mobile_auth?host_id=1001&"));
    }
}
