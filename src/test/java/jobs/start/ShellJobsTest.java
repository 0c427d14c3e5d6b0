/*
 * Drives the signed-in main shell under Robolectric: the tab bar, the call history filter and the
 * dialer bottom sheet. Each test stores a returning user on the harness server, launches through
 * the launcher, and waits until the main activity and the static tab layout exist. It then works
 * the tabs, the dialer and the core's calls. Tab titles and badge counts are read from that static
 * tab layout, and keys are typed by searching the dialpad's view tree. Every test gets a new
 * harness with the microphone permission granted and stops it afterwards.
 */
package jobs.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.tabs.TabLayout;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.DialerBottomSheetFragment;
import com.lanralin.snapmobileandroid.fragments.TabFragment;
import com.lanralin.snapmobileandroid.utilities.uicomponents.CustomSpinner;
import com.lanralin.snapmobileandroid.utilities.uicomponents.DialpadButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneActivity;
import org.linphone.LinphoneLauncherActivity;
import org.linphone.call.CallOutgoingActivity;
import org.linphone.core.Call;
import org.linphone.core.Core;
import org.robolectric.RobolectricTestRunner;

import java.net.URI;

import app.calls.CallHistoryFragment;
import app.listeners.LinphoneManager;
import io.socket.client.IO;
import io.socket.client.Socket;
import testsupport.AppHarness;
import testsupport.Sessions;

/** The main shell: its tabs and the dialer sheet. */
@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {
    private AppHarness h;

    @Before
    public void setUp() {
        h = AppHarness.start();
        // Granted before any activity launches, so every test runs with the microphone permission
        // already held.
        shadowOf(AppHarness.app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() {
        h.stop();
    }

    /**
     * Fails the test unless, within 15000 ms, the current activity is the main one and the tab
     * layout is set. The settle then lets pending work finish before the caller asserts.
     */
    private LinphoneActivity signedIn(String login) {
        Sessions.storeReturningUser(AppHarness.app(), h.server, login);
        h.launch(LinphoneLauncherActivity.class, new Intent(Intent.ACTION_MAIN));
        assertTrue(h.until(() -> h.current() instanceof LinphoneActivity && TabFragment.tabLayout != null, 15000));
        h.settle();
        return (LinphoneActivity) h.current();
    }

    private static String title(int tab) {
        // String.valueOf turns a null tab text into "null" rather than throwing; an index with no
        // tab throws, because getTabAt returns null.
        return String.valueOf(TabFragment.tabLayout.getTabAt(tab).getText());
    }

    private static int badge(int tab) {
        BadgeDrawable badge = TabFragment.tabLayout.getTabAt(tab).getBadge();
        // A missing badge and a hidden badge both read as 0, so a hidden badge that still holds a
        // number is not counted.
        return badge == null || !badge.isVisible() ? 0 : badge.getNumber();
    }

    private DialerBottomSheetFragment openDialer(LinphoneActivity main) {
        // The sheet is opened through the floating button, as a user would, and its static
        // instance must be set once the click has settled.
        main.findViewById(R.id.dial_fab).performClick();
        h.settle();
        assertNotNull(DialerBottomSheetFragment.instance);
        return DialerBottomSheetFragment.instance;
    }

    private static void type(DialerBottomSheetFragment dialer, String keys) {
        // Keys are pressed in order. The result of press is ignored, so a character with no
        // matching button is skipped silently.
        for (char key : keys.toCharArray()) {
            press(dialer.dialpadView, String.valueOf(key));
        }
    }

    /**
     * Depth-first search for the first DialpadButton whose key equals the string. It returns
     * performClick's result, which is false for a button with no click listener, and in that case
     * the search goes on to later children.
     */
    private static boolean press(View view, String key) {
        if (view instanceof DialpadButton && key.equals(((DialpadButton) view).getKey())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (press(((ViewGroup) view).getChildAt(i), key)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Core core() {
        return LinphoneManager.getCore();
    }

    @Test
    public void tabsFollowTheServerWithTitlesBadgesAndFilter() {
        LinphoneActivity main = signedIn("1001@demo.example");
        TabLayout tabs = TabFragment.tabLayout;
        // call center, contacts, voicemail, chat, meetings, history, more
        assertEquals(7, tabs.getTabCount());
        assertEquals("Call Center", title(0));
        assertEquals(main.getString(R.string.call_center_title_list_item), String.valueOf(main.getSupportActionBar().getTitle()));
        assertEquals(2, badge(TabFragment.voicemailPage));
        assertTrue(h.until(() -> badge(TabFragment.chatPage) == 1, 5000));

        tabs.getTabAt(TabFragment.callHistoryPage).select();
        h.settle();
        assertEquals("History", title(TabFragment.callHistoryPage));
        // Once the history tab is selected, the first tab's title reads empty while the selected
        // tab shows its own title.
        assertEquals("", title(0));
        CustomSpinner filter = main.findViewById(R.id.toolbarSpinner);
        assertEquals(View.VISIBLE, filter.getVisibility());
        assertEquals("Missed", filter.getAdapter().getItem(1));
        // The spinner is clicked before setSelection, in the order a user's tap and choice would
        // come.
        filter.performClick();
        filter.setSelection(1);
        h.settle();
        // Index 1 is the "Missed" entry checked above. Choosing it sets the fragment's selected
        // tab to 1 and swaps the list's adapter to the missed calls adapter.
        assertEquals(1, CallHistoryFragment.selectedTab);
        CallHistoryFragment history = CallHistoryFragment.instance;
        assertEquals(history.missedAdapter, history.callList.getAdapter());
    }

    @Test
    public void dialerContactsRedrawWhenAColleagueComesOnline() throws Exception {
        LinphoneActivity main = signedIn("1001@demo.example");
        DialerBottomSheetFragment dialer = openDialer(main);
        // The presence mark is the U+25CF circle at the end of a contact's text, and no contact
        // carries it before the colleague connects.
        assertTrue(AppHarness.texts(dialer.getView()).stream().noneMatch(t -> t.endsWith("\u25CF")));

        IO.Options options = new IO.Options();
        // The colleague connects with an access token from the server's sign-in response for
        // another login, passed as the socket's "token" query.
        options.query = "token=" + h.server.tokens().signIn("1002@demo.example").get("access_token").getAsString();
        Socket colleague = IO.socket(URI.create(h.server.socketUrl()), options).connect();
        try {
            assertTrue(h.until(() -> AppHarness.texts(dialer.getView()).stream().anyMatch(t -> t.endsWith("\u25CF")), 8000));
        } finally {
            colleague.disconnect();
        }
    }

    @Test
    public void aMissedCallShowsOnTheHistoryBadge() {
        signedIn("1001@demo.example");
        // The badge starts at 0. An incoming call that the remote side hangs up before it is
        // answered must raise it to 1.
        assertEquals(0, badge(TabFragment.callHistoryPage));
        Call ringing = core().standInIncomingCall("sip:1002@demo.example", "Bob Brown");
        h.settle();
        ringing.standInRemoteHangup();
        h.settle();
        assertEquals(1, badge(TabFragment.callHistoryPage));
    }

    @Test
    public void tabsOfAUserWithoutCallCenterStartAtContacts() {
        // The server's UI config turns the call center off for this user before sign-in. The shell
        // then drops that tab, leaving six, and marks its page index as -1.
        h.server.state().setUiConfig("MOBILE_ANDROID_CALL_CENTER_ENABLED", "no", "demo.example", "1001");
        LinphoneActivity main = signedIn("1001@demo.example");
        assertEquals(6, TabFragment.tabLayout.getTabCount());
        assertEquals(-1, TabFragment.callCenterPage);
        assertEquals("Contacts", title(0));
    }

    @Test
    public void dialerCallsTheTypedNumber() {
        LinphoneActivity main = signedIn("1001@demo.example");
        DialerBottomSheetFragment dialer = openDialer(main);
        type(dialer, "1002");
        // The unformatted number holds exactly the typed digits.
        assertEquals("1002", dialer.addressText.getUnformattedNumber());
        dialer.callButton.performClick();
        h.settle();
        Call call = core().getCurrentCall();
        assertNotNull(call);
        assertEquals("1002", call.getRemoteAddress().getUsername());
        // The call must exist in the core with the typed username, and the outgoing call screen
        // must be on top.
        assertTrue(h.current() instanceof CallOutgoingActivity);
    }

    @Test
    public void dialerCallsAContactFromItsList() {
        LinphoneActivity main = signedIn("1001@demo.example");
        DialerBottomSheetFragment dialer = openDialer(main);
        // Typing digits filters the dialer's contact list; the expected contact's full number ends
        // in these digits.
        type(dialer, "99876");
        h.settle();
        RecyclerView list = dialer.contactsList;
        // The list is measured and laid out by hand at exactly 480 by 800 pixels, so that rows are
        // bound as child views before the count is checked.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertTrue(list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        h.settle();
        assertNotNull(core().getCurrentCall());
        assertEquals("15550199876", core().getCurrentCall().getRemoteAddress().getUsername());
    }

    @Test
    public void emergencyNumbersGoToTheSystemDialerWhenASimIsReady() {
        LinphoneActivity main = signedIn("1001@demo.example");
        // The SIM is set to ready after sign-in and before the dialer opens. That is the condition
        // under which an emergency number leaves the app.
        shadowOf((TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
        DialerBottomSheetFragment dialer = openDialer(main);
        type(dialer, "911");
        dialer.callButton.performClick();
        // There is no settle before this read, so the click itself must start the system dialer
        // intent.
        Intent system = shadowOf(AppHarness.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, system.getAction());
        assertEquals("tel:911", String.valueOf(system.getData()));
        // The number is handed over as a tel: URI with ACTION_DIAL, and no call is placed through
        // the core.
        assertNull(core().getCurrentCall());
    }

    @Test
    public void duringACallTheDialerOffersTransfer() {
        LinphoneActivity main = signedIn("1001@demo.example");
        // The first call is placed through the manager and answered by the remote side, so a call
        // is active when the dialer opens.
        Call call = LinphoneManager.getInstance().startCall("1002", "Bob", false);
        h.settle();
        call.standInRemoteAnswer();
        h.settle();
        DialerBottomSheetFragment dialer = openDialer(main);
        type(dialer, "1003");
        dialer.callButton.performClick();
        h.settle();
        // With a call in progress, the call button shows a transfer dialog instead of dialing.
        assertNotNull(dialer.transferDialog);
        assertTrue(dialer.transferDialog.isShowing());
        dialer.transferDialog.findViewById(R.id.blind_transfer_component).performClick();
        h.settle();
        // A blind transfer ends the first call, which reaches the Released state.
        assertEquals(Call.State.Released, call.getState());
    }
}
