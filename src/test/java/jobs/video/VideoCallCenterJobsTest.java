/*
 * Drives the video-meeting and call-center screens by tapping views on a launched main activity,
 * then checks what is shown and what the harness's server recorded. Most tests seed conferences on
 * the server state before launch and reach a screen by tapping a tab-strip child at the index the
 * tab fragment exposes. Helpers walk view trees to collect visible texts, find list rows by text
 * and search nested fragment managers breadth first. Every tap is followed by a settle so posted
 * work runs before the next check, and screenshots are written as PNGs under the build folder.
 */
package jobs.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.session.UserSession;

import callcenter.CallCenterFragment;
import callcenter.QueuePagerFragment;

import com.google.gson.JsonObject;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.TabFragment;
import com.lanralin.snapmobileandroid.fragments.ViewParticipantsFragment;
import com.lanralin.snapmobileandroid.fragments.tabs.ChatAndSMSFragment;
import com.lanralin.snapmobileandroid.fragments.tabs.details.ChatAndSMSDetailsFragment;
import com.lanralin.snapmobileandroid.video.MeetingActivity;
import com.lanralin.snapmobileandroid.video.fragments.FragmentJoinMeetingPreview;
import com.lanralin.snapmobileandroid.video.fragments.VideoMeetingDetailsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import testsupport.AppHarness;
import testsupport.Sessions;

/** Video meetings (tab, details, join preview, participants) and the call-center tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class VideoCallCenterJobsTest {
    /**
     * Created fresh in setUp and stopped in tearDown; it owns the server state the tests seed and
     * inspect.
     */
    private AppHarness h;
    /**
     * Null until launch() runs, so a test calls meeting() before launch() when the first load must
     * include the seeded data.
     */
    private LinphoneActivity main;

    @Before
    public void setUp() {
        h = AppHarness.start();
        // The returning user is stored before any launch, and each test calls launch() itself
        // after its own seeding.
        Sessions.storeReturningUser(AppHarness.app(), h.server, "1001@demo.example");
    }

    @After
    public void tearDown() {
        // Runs after every test, including one whose assertion threw, so the harness is always
        // stopped.
        h.stop();
    }

    private void launch() {
        main = h.launchMain();
    }

    /** A meeting of Alice's, starting that many minutes from now. */
    private void meeting(String subject, String agenda, int minutesFromNow, int duration, String... participants) {
        // A negative minutesFromNow puts the start in the past, which the join-state test uses for
        // running and ended meetings.
        h.server.state().addConference("1001@demo.example", subject, agenda, minutesFromNow, duration, Arrays.asList(participants));
    }

    // ---------------------------------------------------------------- meetings

    /** Opens the meetings tab and returns its list. */
    private RecyclerView openMeetingsTab() {
        // The tab layout's first child is the strip of tab views, and the page index picks which
        // one to tap, so the index must match the tab order.
        tap(((ViewGroup) TabFragment.tabLayout.getChildAt(0)).getChildAt(TabFragment.iotumVideoPage));
        RecyclerView list = main.findViewById(R.id.meeting_list);
        // Waits up to ten seconds for a first row, because the list fills after a server fetch
        // rather than during the tap.
        assertTrue(h.until(() -> list.getChildCount() > 0, 10000));
        return list;
    }

    /** Today's and upcoming meetings, the join state near the start, refresh, join by id. */
    @Test
    public void meetingsTab() throws Exception {
        meeting("Design review", "Walk through the new screens", 10, 150, "1002");
        launch();
        RecyclerView list = openMeetingsTab();
        shot("meetings");
        // The personal meeting link carries the host's user id 1001.
        assertEquals("https://video.demo.example/1001", text(main.findViewById(R.id.meeting_id_value)));
        // Weekly sync is already on the server before this test seeds anything, and it is listed
        // ahead of the seeded meeting.
        assertEquals(Arrays.asList("Weekly sync", "Design review"), subjects(list));
        View soon = rowWith(list, "Design review");
        // A start ten minutes away falls inside the join window, so the row's join text is
        // visible.
        assertEquals(View.VISIBLE, soon.findViewById(R.id.contact_secondary_text).getVisibility());

        // A meeting scheduled elsewhere shows after a pull; the spinner stops.
        meeting("Planning", "", 90, 45);
        // The swipe layout sits two levels above the list, so a change in the layout's nesting
        // breaks this cast.
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) list.getParent().getParent();
        pullDown(refresh);
        assertTrue(h.until(() -> subjects(list).contains("Planning"), 10000));
        // The spinner must have stopped once the reload finished.
        assertFalse(refresh.isRefreshing());

        // Join by meeting id (among the meeting options): the meeting opens on the video service's site.
        tap(main.findViewById(R.id.meeting_fab_progress));
        tap(main.findViewById(R.id.meeting_fab_join));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_input)).setText("4242");
        dialog.findViewById(R.id.join_dialog_join).performClick();
        // The join leaves the app as a browser view intent, and only the start and end of its URL
        // are checked.
        Intent browser = shadowOf(AppHarness.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        String url = String.valueOf(browser.getData());
        assertTrue(url, url.startsWith("https://video.demo.example/mobile_auth?host_id=1001&"));
        // The redirect path is percent-encoded: /conf/call/4242?skipJoin=false becomes
        // %2Fconf%2Fcall%2F4242%3FskipJoin%3Dfalse.
        assertTrue(url, url.endsWith("redirect_url=%2Fconf%2Fcall%2F4242%3FskipJoin%3Dfalse"));
        assertFalse(dialog.isShowing());
    }

    /** The join state follows the start: soon or running (join), later (countdown), over (neither). */
    @Test
    public void joinStateFollowsTheStartTime() {
        // Starts at 15 and 17 minutes fall on either side of the join window's edge; -5 with 30
        // minutes is still running, and -60 with 30 minutes ended half an hour ago.
        meeting("Soon", "", 15, 30);
        meeting("Later", "", 17, 30);
        meeting("Running", "", -5, 30);
        meeting("Over", "", -60, 30);
        launch();
        RecyclerView list = openMeetingsTab();
        assertJoinState(rowWith(list, "Soon"), true, false);
        assertJoinState(rowWith(list, "Later"), false, true);
        // The countdown may read 16 or 17, since some time passes between seeding the meeting and
        // drawing its row.
        assertTrue(text(rowWith(list, "Later").findViewById(R.id.contact_quaternary_text)).matches("in 1[67]mins"));
        assertJoinState(rowWith(list, "Running"), true, false);
        assertTrue(text(rowWith(list, "Running").findViewById(R.id.contact_tertiary_text)).endsWith(" - in progress"));
        assertJoinState(rowWith(list, "Over"), false, false);
    }

    /**
     * Checks both indicators together so a row cannot pass with both shown; a hidden indicator
     * must be GONE, not INVISIBLE.
     */
    private static void assertJoinState(View row, boolean join, boolean countdown) {
        assertEquals(join ? View.VISIBLE : View.GONE, row.findViewById(R.id.contact_secondary_text).getVisibility());
        assertEquals(countdown ? View.VISIBLE : View.GONE, row.findViewById(R.id.contact_quaternary_text).getVisibility());
    }

    /** A meeting's details with its participants; its owner deletes it. */
    @Test
    public void meetingDetailsAndOwnerDelete() throws Exception {
        meeting("Design review", "Walk through the new screens", 10, 150, "1002");
        launch();
        tap(rowWith(openMeetingsTab(), "Design review"));
        VideoMeetingDetailsFragment details = (VideoMeetingDetailsFragment) fragment(VideoMeetingDetailsFragment.class);
        // Two participant rows are expected: the host and the one invited id.
        assertTrue(h.until(() -> details.participants.getChildCount() == 2, 10000));
        shot("meeting-details");
        assertEquals("Design review", text(details.title));
        assertTrue(text(details.date).startsWith("Today, "));
        // 150 minutes reads as 2 hours and 30 minutes, with both parts nonzero.
        assertEquals("2 hours, 30 minutes", text(details.duration));
        assertEquals("Walk through the new screens", text(details.description));
        // Only the host row's first three texts are compared, so later texts in that row may
        // change without failing this test.
        assertEquals(Arrays.asList("Alice Adams", "alice@demo.example", "host"), texts(details.participants.getChildAt(0)).subList(0, 3));
        assertTrue(texts(details.participants.getChildAt(1)).contains("Bob Brown"));

        // The id is kept before deleting so the server's conferences can be searched for it
        // afterwards.
        String id = details.meeting.meetingId;
        // The delete is started from the activity's menu item; a true return means an item with
        // that id handled the action.
        assertTrue(main.B.getMenu().performIdentifierAction(R.id.delete_meeting, 0));
        h.settle();
        // Exactly one delete request must reach the server, so a repeated request also fails.
        assertTrue(h.until(() -> h.server.count("meeting", "delete") == 1, 5000));
        assertTrue(h.server.state().conferences().stream().noneMatch(c -> c.get("conference_id").getAsString().equals(id)));
        RecyclerView list = main.findViewById(R.id.meeting_list);
        pullDown((SwipeRefreshLayout) list.getParent().getParent());
        // After the refresh, only the meeting the server had before seeding remains.
        assertTrue(h.until(() -> subjects(list).equals(Arrays.asList("Weekly sync")), 10000));
    }

    /** The duration reads in hours and minutes, leaving out a zero part. */
    @Test
    public void durationText() {
        // 45 minutes has no hour part and 120 minutes has no minute part, so each meeting checks
        // one dropped part.
        meeting("Short", "", 30, 45);
        meeting("Two hours", "", 40, 120);
        launch();
        RecyclerView list = openMeetingsTab();
        tap(rowWith(list, "Short"));
        assertEquals("45 minutes", text(((VideoMeetingDetailsFragment) fragment(VideoMeetingDetailsFragment.class)).duration));
        // Back pops the details so the second row can be tapped in the same list.
        main.onBackPressed();
        h.settle();
        tap(rowWith(list, "Two hours"));
        assertEquals("2 hours", text(((VideoMeetingDetailsFragment) fragment(VideoMeetingDetailsFragment.class)).duration));
    }

    /** The join preview starts with camera and speaker off; both toggle; join opens the meeting. */
    @Test
    public void joinPreview() throws Exception {
        meeting("Design review", "", 10, 150, "1002");
        launch();
        // Tapping the row's join text rather than the row opens the preview instead of the
        // details.
        tap(rowWith(openMeetingsTab(), "Design review").findViewById(R.id.contact_secondary_text));
        FragmentJoinMeetingPreview preview = (FragmentJoinMeetingPreview) fragment(FragmentJoinMeetingPreview.class);
        assertEquals("Design review", text(preview.view.findViewById(R.id.meeting_name)));
        assertEquals("Camera off", text(preview.cameraTxt));
        assertEquals("Speaker off", text(preview.speakerTxt));
        tap(preview.camera);
        tap(preview.speaker);
        assertEquals("Camera on", text(preview.cameraTxt));
        assertEquals("Speaker on", text(preview.speakerTxt));
        // The preview draws in its own dialog window, so the dialog overload of shot is used.
        shot(preview.requireDialog(), "join-preview");

        tap(preview.joinButton);
        MeetingActivity meeting = h.current(MeetingActivity.class);
        assertNotNull(meeting);
        assertEquals("Design review", meeting.meeting.getName());
        // Both toggles were turned on, so the URL's video and audio flags read on.
        assertTrue(meeting.meetingUrl, meeting.meetingUrl.startsWith("https://video.demo.example/conf/call/"));
        assertTrue(meeting.meetingUrl, meeting.meetingUrl.endsWith("?video=on&audio=on"));
    }

    /** The participants of a group conversation. */
    @Test
    public void participantsView() throws Exception {
        launch();
        main.navigateTo(-1, "chat_tab");
        // The static instance and its adapter are null until the chat fragment is created, so both
        // are checked before the count of three conversations.
        assertTrue(h.until(() -> ChatAndSMSFragment.instance != null && ChatAndSMSFragment.instance.adapter != null
                && ChatAndSMSFragment.instance.adapter.getItemCount() == 3, 10000));
        h.settle();
        tap(rowWith(ChatAndSMSFragment.instance.recyclerView, "Project team"));
        // Waits until the details fragment is both set and resumed before acting on the activity's
        // menu.
        assertTrue(h.until(() -> ChatAndSMSDetailsFragment.activeFragment != null && ChatAndSMSDetailsFragment.isResumed, 10000));
        h.settle();
        assertTrue(main.B.getMenu().performIdentifierAction(R.id.chat_participants, 0));
        h.settle();
        ViewParticipantsFragment participants = (ViewParticipantsFragment) fragment(ViewParticipantsFragment.class);
        RecyclerView list = participants.requireView().findViewById(R.id.participants_list);
        List<String> shown = texts(list);
        shot(participants.requireDialog(), "participants");
        assertEquals(2, list.getChildCount());
        assertTrue(shown.toString(), shown.contains("Bob Brown") && shown.contains("Carol Chen"));
    }

    // ---------------------------------------------------------------- call center

    /** The agent's queues, a queue's pages (callers, agents, info), the agent status. */
    @Test
    public void callCenterTab() throws Exception {
        launch();
        tap(((ViewGroup) TabFragment.tabLayout.getChildAt(0)).getChildAt(TabFragment.callCenterPage));
        CallCenterFragment center = (CallCenterFragment) fragment(CallCenterFragment.class);
        RecyclerView queues = center.requireView().findViewById(R.id.queue_list);
        // The agent's two queues are on the server before any seeding.
        assertTrue(h.until(() -> queues.getChildCount() == 2, 10000));
        shot("call-center");
        // The subtitle joins the waiting-caller count and the available-agent count with a middle
        // dot.
        assertEquals(Arrays.asList("Sales", "1 callers waiting \u00B7 1 agents available"), texts(queues.getChildAt(0)));

        // The queue pager: waiting callers, agents, info.
        tap(rowWith(queues, "Sales"));
        // The pager is a dialog fragment shown under the tag queue_pager in the activity's
        // fragment manager.
        QueuePagerFragment pager = (QueuePagerFragment) main.getSupportFragmentManager().findFragmentByTag("queue_pager");
        RecyclerView callers = pagerList(pager, 0);
        assertTrue(h.until(() -> callers.getChildCount() == 1, 10000));
        assertTrue(texts(callers.getChildAt(0)).contains("Waiting Caller"));
        // The agents page is looked up only after its tab has been tapped.
        tap(pager.tabLayout.getTabAt(1).view);
        RecyclerView agents = pagerList(pager, 1);
        assertTrue(h.until(() -> agents.getChildCount() > 1, 10000));
        assertTrue(texts(agents).contains("Alice Adams"));
        shot(pager.requireDialog(), "queue-agents");
        // Dismissing the pager returns to the call-center screen so the agent chip can be tapped.
        pager.dismiss();
        h.settle();

        // Agent status: lunch, then a custom status of the domain's settings.
        View chip = main.findViewById(R.id.agent_chip);
        tap(chip);
        View sheet = center.sheetContent;
        // The two custom slots show the domain's custom statuses, Training and Coaching.
        assertEquals("Training", text(sheet.findViewById(R.id.custom_text_1)));
        assertEquals("Coaching", text(sheet.findViewById(R.id.custom_text_2)));
        shot(center.bottomSheet, "agent-status");
        tap(sheet.findViewById(R.id.lunch_button));
        // The status is first confirmed on the server's subscriber message and only then on the
        // chip.
        assertTrue(h.until(() -> "Lunch".equals(subscriberMessage()), 5000));
        assertEquals("Lunch", text(chip.findViewById(R.id.agent_text)));
        // This device's agent entry in queue 2000 is found by the prefix of its device address;
        // choosing lunch sets its entry status to manual.
        assertEquals("manual", h.server.state().agents("2000").stream()
                .filter(a -> a.get("device_aor").getAsString().startsWith("sip:1001@")).findFirst().get().get("entry_status").getAsString());
        // The sheet reference taken earlier is reused, which works only while the fragment keeps
        // the same sheet view.
        tap(chip);
        tap(sheet.findViewById(R.id.custom_1));
        assertTrue(h.until(() -> "Training".equals(subscriberMessage()), 5000));
        assertEquals("Training", text(chip.findViewById(R.id.agent_text)));
    }

    /** Checking a status against the known ones leaves the domain's custom statuses as they are. */
    @Test
    public void statusCheckKeepsTheCustomStatuses() {
        launch();
        CallCenterFragment center = (CallCenterFragment) fragment(CallCenterFragment.class);
        // A copy is taken because comparing against the live list would pass even if that list
        // were changed in place.
        List<String> before = new ArrayList<>(UserSession.callQueueStatuses);
        assertTrue(before.contains("Training"));
        // An unknown status must return false and must not be added to the list.
        assertFalse(center.isKnownStatus("Gone fishing"));
        assertTrue(center.isKnownStatus("Lunch"));
        assertTrue(center.isKnownStatus("Training"));
        assertEquals(before, UserSession.callQueueStatuses);
    }

    private String subscriberMessage() {
        // A subscriber without a message field makes getAsString throw a NullPointerException
        // rather than return null.
        JsonObject sub = h.server.state().subscriberByLogin("1001@demo.example");
        return sub.get("message").getAsString();
    }

    private RecyclerView pagerList(QueuePagerFragment pager, int page) {
        for (Fragment child : pager.getChildFragmentManager().getFragments()) {
            // Page fragments are matched by the tag "f" plus the page number; a page without a
            // view is skipped, so a page never created ends in the error.
            if (child.getView() != null && ("f" + page).equals(child.getTag())) {
                return child.requireView().findViewById(R.id.queue_page_list);
            }
        }
        throw new AssertionError("no page " + page);
    }

    // ---------------------------------------------------------------- acting as the user

    private void tap(View view) {
        // A null view fails as an assertion, and the settle after the click runs whatever the
        // click posted.
        assertNotNull(view);
        view.performClick();
        h.settle();
    }

    /** Pulls the view down with a finger, drawing frames while it moves. */
    private void pullDown(SwipeRefreshLayout view) throws Exception {
        // All events share the down time t, and their event times step 16 ms apart like frames.
        long t = android.os.SystemClock.uptimeMillis();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        // The touch starts 20 px below the view's top at its horizontal centre, in window
        // coordinates.
        float y = at[1] + 20;
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves of 60 px each carry the finger 600 px below where it started.
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 16, android.view.MotionEvent.ACTION_MOVE, x, y + i * 60, 0));
        }
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 200, android.view.MotionEvent.ACTION_UP, x, y + 600, 0));
        // The layout must be refreshing right after the finger lifts; the listener is called by
        // hand next.
        assertTrue(view.isRefreshing());
        // the layout tells its listener when the spinner's drop animation has been drawn, which
        // this host does not draw
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // mListener is a private field of the support library's class, so a rename there breaks
        // this lookup.
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(view)).onRefresh();
        h.settle();
    }

    private Fragment fragment(Class<?> type) {
        // Breadth-first search through nested child fragment managers; the first instance reached
        // in that order is returned.
        List<Fragment> pending = new ArrayList<>(main.getSupportFragmentManager().getFragments());
        while (!pending.isEmpty()) {
            Fragment f = pending.remove(0);
            if (type.isInstance(f)) {
                return f;
            }
            pending.addAll(f.getChildFragmentManager().getFragments());
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** A picture of the screen, in the build folder (video-shots/). */
    private void shot(String name) throws Exception {
        // Draws the activity's window through the harness; dialogs need the overload below.
        AppHarness.screenshot(main, shotFile(name));
    }

    /** A picture of a dialog's window (sheets and full-screen dialogs draw in their own window). */
    private void shot(Dialog dialog, String name) throws Exception {
        // The dialog window's decor view is its root; it is measured and laid out at 480 by 800 to
        // match the test's screen qualifiers.
        View root = dialog.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(480, 800, android.graphics.Bitmap.Config.ARGB_8888);
        // A grey fill shows where the dialog does not cover the window.
        bitmap.eraseColor(0xff9e9e9e);
        root.draw(new android.graphics.Canvas(bitmap));
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(shotFile(name))) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private File shotFile(String name) {
        // The test config resource sits in the build's test-classes folder, so cutting the path
        // there gives the build folder; without that resource, getPath throws a
        // NullPointerException.
        String config = getClass().getClassLoader().getResource("com/android/tools/test_config.properties").getPath();
        File file = new File(config.substring(0, config.indexOf("/test-classes/")), "video-shots/" + name + ".png");
        file.getParentFile().mkdirs();
        return file;
    }

    /**
     * Only rows currently attached to the list are read, so rows scrolled out of view are left
     * out.
     */
    private static List<String> subjects(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(text(list.getChildAt(i).findViewById(R.id.contact_primary_text)));
        }
        return out;
    }

    private static String text(View view) {
        // Throws ClassCastException when the view is not a TextView.
        return ((TextView) view).getText().toString();
    }

    /** The list row (direct child) whose texts include the given text. */
    private static View rowWith(ViewGroup list, String text) {
        // Only direct children are searched, and the first row whose texts contain the string is
        // returned; the error message lists every visible text.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row with " + text + " in " + texts(list));
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Invisible or gone views add nothing, and neither does anything inside them.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView) {
            String t = ((TextView) view).getText().toString();
            // Empty texts are dropped, so blank placeholders do not shift positions like those
            // compared by subList.
            if (!t.isEmpty()) {
                out.add(t);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
