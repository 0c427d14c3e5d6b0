/*
 * Drives the call screens end to end under Robolectric. Each test starts from a stored returning
 * user who has reached the main screen, then raises calls on the SIP core or through a call push
 * and works the screens by clicking their views. Assertions read both sides: the call's state, log
 * status and reason from the core, and the current activity, its texts and its notifications. The
 * helpers showing, click and push each settle after acting, so work posted on the main thread runs
 * before the next check. The harness and the core are the shared state; both are set before each
 * test and the harness is stopped after it.
 */
package jobs.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.messaging.RemoteMessage;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.utilities.services.MyFirebaseMessagingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneActivity;
import org.linphone.LinphoneLauncherActivity;
import org.linphone.call.CallActivity;
import org.linphone.call.CallIncomingActivity;
import org.linphone.call.CallOutgoingActivity;
import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.Reason;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import app.listeners.LinphoneManager;
import testsupport.AppHarness;
import testsupport.Sessions;

/** The call screens, from a returning user's start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CallScreensTest {
    /**
     * Harness of one test run. It is made anew before each test and stopped after it, so no
     * activity or server state carries from one test to the next.
     */
    private AppHarness h;
    /**
     * The core the launcher set up. It is read only after setup has seen the main screen, so it
     * belongs to the session that launch registered.
     */
    private Core core;

    @Before
    public void startAsReturningUser() {
        h = AppHarness.start();
        // Granted before anything is launched, so each test starts with audio, phone state,
        // notification and Bluetooth connect permissions already held.
        shadowOf(AppHarness.app()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.POST_NOTIFICATIONS,
                Manifest.permission.BLUETOOTH_CONNECT);
        // Stores the returning user's session with the harness server before the launch, so the
        // launcher can start from it.
        Sessions.storeReturningUser(AppHarness.app(), h.server, "1001@demo.example");
        h.launch(LinphoneLauncherActivity.class, new Intent(Intent.ACTION_MAIN));
        // Setup fails unless the launcher reaches the main activity within the limit, so every
        // test starts from the main screen.
        assertTrue(h.until(() -> h.current() instanceof LinphoneActivity, 15000));
        core = LinphoneManager.getCore();
    }

    @After
    public void tearDown() {
        h.stop();
    }

    /**
     * Waits for an activity of the type to become current and fails with both the expected type
     * and the current activity in the message. It then settles 1500 ms, so the screen's posted
     * work finishes before the activity is returned and read.
     */
    private <T extends Activity> T showing(Class<T> type) {
        assertTrue("expected " + type.getSimpleName() + ", showing " + h.current(),
                h.until(() -> type.isInstance(h.current()), 8000));
        h.settle(1500);
        return type.cast(h.current());
    }

    /**
     * Robolectric's shadow of this manager is where the tests read posted and removed
     * notifications.
     */
    private static NotificationManager notifications() {
        return (NotificationManager) AppHarness.app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** A call push, as the backend sends it before the SIP INVITE; returns the ringing notification. */
    private Notification push(String number, String name, String callId) {
        // Builds and creates the real messaging service and hands it a data message with the
        // alert, number, caller name and call id keys. After a settle, the ringing notification is
        // looked up by callId.hashCode(); the other tests use the same id to check that it was
        // removed. The result is null if nothing was posted under that id.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("push@fcm.example")
                .addData("alert", "call").addData("phonenumber", number).addData("callername", name)
                .addData("callId", callId).build());
        h.settle(1500);
        return shadowOf(notifications()).getNotification(callId.hashCode());
    }

    /**
     * Fails unless the view exists and is shown, so a click on a missing or hidden control cannot
     * pass silently. It then settles, so the click's effects land before the caller asserts.
     */
    private void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        assertTrue(view.isShown());
        view.performClick();
        h.settle(1500);
    }

    @Test
    public void incomingCallIsShownAndAnsweredIntoTheCallScreen() throws Exception {
        // An incoming call raised on the core alone, with no push before it, so the ringing screen
        // has to open by itself.
        Call call = core.standInIncomingCall("1002", "Bob Builder");
        CallIncomingActivity ringing = showing(CallIncomingActivity.class);
        assertTrue(AppHarness.texts(ringing).containsAll(java.util.List.of("Bob Builder", "1002")));
        // shot writes a picture only when the pictures property is set; otherwise it returns at
        // once.
        shot(ringing, "incoming.png");

        click(ringing, R.id.incoming_answer);

        // Answering must bring the call to StreamsRunning on the core; the switch to the call
        // screen is awaited after that check.
        assertEquals(Call.State.StreamsRunning, call.getState());
        CallActivity inCall = showing(CallActivity.class);
        assertTrue(AppHarness.texts(inCall).contains("1002"));
        shot(inCall, "in-call.png");
    }

    @Test
    public void declinedCallEndsDeclinedAndItsNotificationGoes() throws Exception {
        // The push comes first, and its notification must exist before the matching call arrives.
        Notification ring = push("1003", "Carol Chen", "push-call-1");
        assertNotNull(ring);
        // The call carries the same call id as the push, which ties it to the ringing notification
        // that the decline must later remove.
        Call call = core.standInIncomingCall("1003", "Carol Chen", "push-call-1", null);
        ring.contentIntent.send(); // the user taps the ringing notification
        CallIncomingActivity ringing = showing(CallIncomingActivity.class);

        click(ringing, R.id.incoming_decline);

        // The decline is checked on the core three ways: the call is Released, its log status is
        // Declined and its reason is Declined. The notification under the hash of the call id must
        // also be gone.
        assertEquals(Call.State.Released, call.getState());
        assertEquals(Call.Status.Declined, call.getCallLog().getStatus());
        assertEquals(Reason.Declined, call.getReason());
        assertNull(shadowOf(notifications()).getNotification("push-call-1".hashCode()));
        assertTrue(ringing.isFinishing());
    }

    @Test
    public void queueCallShowsItsQueue() throws Exception {
        // Two headers mark the call as a queue call and name the queue address. The ringing screen
        // must show a queue line and a queue-specific decline label.
        Map<String, String> headers = new HashMap<>();
        headers.put("P-Served-Application", "CallQueue");
        headers.put("P-Served-Queue", "2000@demo.example");
        core.standInIncomingCall("15550123456", "Caller", null, headers);
        CallIncomingActivity ringing = showing(CallIncomingActivity.class);
        // The queue line is waited for rather than read at once, because it may appear later than
        // the screen itself.
        assertTrue(h.until(() -> AppHarness.texts(ringing).contains("Queue: Sales"), 8000));
        assertTrue(AppHarness.texts(ringing).contains("Decline queue call"));
        shot(ringing, "incoming-queue.png");
    }

    @Test
    public void answerFromTheNotificationOpensTheCallAnswered() throws Exception {
        Notification ring = push("1002", "Bob Brown", "push-call-2");
        Call call = core.standInIncomingCall("1002", "Bob Brown", "push-call-2", null);
        // The first action of the ringing notification must be titled Answer. Sending its intent
        // opens the call screen with the call running and removes the notification.
        Notification.Action answer = ring.actions[0];
        assertEquals("Answer", answer.title.toString());

        answer.actionIntent.send();

        CallActivity inCall = showing(CallActivity.class);
        assertEquals(Call.State.StreamsRunning, call.getState());
        assertNull(shadowOf(notifications()).getNotification("push-call-2".hashCode()));
        assertTrue(AppHarness.texts(inCall).contains("Bob Brown"));
    }

    @Test
    public void answerPressedBeforeTheCallArrivesAnswersItWhenItRings() throws Exception {
        Notification ring = push("1004", "Dan Diaz", "push-call-3");
        // The Answer action is sent before any call exists, so the call screen opens and waits
        // with no call.
        ring.actions[0].actionIntent.send();
        CallActivity waiting = showing(CallActivity.class);

        Call call = core.standInIncomingCall("1004", "Dan Diaz", "push-call-3", null);
        h.settle(1500);

        assertEquals(Call.State.StreamsRunning, call.getState());
        // The current activity is still the same instance that was waiting, so the late call was
        // answered on it and no second call screen was started.
        assertEquals(waiting, h.current());
        assertTrue(AppHarness.texts(waiting).contains("Dan Diaz"));
    }

    @Test
    public void outgoingCallScreenShowsCalleeAndGivesWayWhenAnswered() throws Exception {
        // Places a call through the app's manager. The outgoing screen must show the dialed number
        // and must finish once the remote side answers.
        Call call = LinphoneManager.getInstance().startCall("1004", "Dan Diaz", false);
        CallOutgoingActivity outgoing = showing(CallOutgoingActivity.class);
        assertTrue(AppHarness.texts(outgoing).contains("1004"));
        shot(outgoing, "outgoing.png");

        // The remote side answers, so the outgoing screen must give way to the call screen.
        call.standInRemoteAnswer();

        showing(CallActivity.class);
        assertTrue(outgoing.isFinishing());
        assertEquals(Call.State.StreamsRunning, call.getState());

        // A second call is hung up from its outgoing screen before any answer; it must end with
        // log status Aborted and finish that screen.
        Call second = LinphoneManager.getInstance().startCall("1005", "Erin", false);
        CallOutgoingActivity again = showing(CallOutgoingActivity.class);
        click(again, R.id.outgoing_hangup);
        assertEquals(Call.Status.Aborted, second.getCallLog().getStatus());
        assertTrue(again.isFinishing());
    }

    /** Places a call to number and lets the callee answer; returns the call, the call screen is showing. */
    private Call connectedCall(String number, String name) {
        // Waits for the outgoing screen before the answer, so the answer lands on a call the
        // screen already shows. It then waits for the call screen, which is current when the call
        // is returned.
        Call call = LinphoneManager.getInstance().startCall(number, name, false);
        showing(CallOutgoingActivity.class);
        call.standInRemoteAnswer();
        showing(CallActivity.class);
        return call;
    }

    @Test
    public void inCallControlsActOnTheCall() throws Exception {
        Call call = connectedCall("1002", "Bob Brown");
        CallActivity screen = h.current(CallActivity.class);

        // Controls are used in order: mute turns the mic off, speaker turns on and selects its
        // button, hold pauses the call and shows On hold, and a second hold brings the call back
        // to StreamsRunning.
        click(screen, R.id.call_mute);
        assertFalse(core.isMicEnabled());
        click(screen, R.id.call_speaker);
        assertTrue(core.isSpeakerEnabled());
        assertTrue(screen.findViewById(R.id.call_speaker).isSelected());
        click(screen, R.id.call_hold);
        assertEquals(Call.State.Paused, call.getState());
        assertTrue(AppHarness.texts(screen).contains("On hold"));
        shot(screen, "in-call-held.png");
        click(screen, R.id.call_hold);
        assertEquals(Call.State.StreamsRunning, call.getState());

        android.widget.SeekBar gain = screen.findViewById(R.id.call_mic_gain);
        // Setting the gain bar to 6 must reach the core as 6 dB, within 0.01; the 500 ms settle
        // lets the bar's change handling run first.
        gain.setProgress(6);
        h.settle(500);
        assertEquals(6f, core.getMicGainDb(), 0.01f);

        // move my call: the user's registered devices are read; a pick asks the switch to move the call
        int reads = h.server.count("device", "read");
        click(screen, R.id.call_move);
        // The device list dialog is waited for, not read at once, because it follows the device
        // read.
        assertTrue(h.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 8000));
        AlertDialog devices = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(reads + 1, h.server.count("device", "read"));
        // A row shows the device number, then a bar, then the device label.
        assertEquals("1001 | Desk phone", devices.getListView().getItemAtPosition(0));
        devices.getListView().performItemClick(null, 0, 0);
        // Picking the first row must lead to exactly one call request on the server. Its
        // origination is the picked device's number and its destination is the move address.
        assertTrue(h.until(() -> h.server.count("call", "call") == 1, 8000));
        Map<String, String> move = last(h.server.requests(), "call");
        assertEquals("1001", move.get("origination"));
        assertEquals("sip:MoveMyCall@demo.example", move.get("destination"));

        // Hanging up after all the controls must release the call with log status Success and
        // finish the call screen.
        click(screen, R.id.call_hangup);
        assertEquals(Call.State.Released, call.getState());
        assertEquals(Call.Status.Success, call.getCallLog().getStatus());
        assertTrue(screen.isFinishing());
    }

    /**
     * Scans all recorded requests and overwrites the match each time, so it returns the last
     * request whose object field matches, or null if none does.
     */
    private static Map<String, String> last(java.util.List<Map<String, String>> requests, String object) {
        Map<String, String> found = null;
        for (Map<String, String> r : requests) {
            if (object.equals(r.get("object"))) {
                found = r;
            }
        }
        return found;
    }

    /** Picks the row of number in the call screen's number list, then the transfer kind (0 assisted, 1 blind). */
    private void transferTo(CallActivity screen, String number, int kind) {
        // Opens the transfer dialog and finds the row whose PhoneNumber has the number; if several
        // rows match, the last one wins. After tapping that row, it taps the row at index kind in
        // the dialog that follows.
        click(screen, R.id.call_transfer);
        android.app.Dialog numbers = ShadowDialog.getLatestDialog();
        android.widget.ListView list = numbers.findViewById(R.id.call_number_list);
        int row = -1;
        for (int i = 0; i < list.getCount(); i++) {
            if (number.equals(((app.session.PhoneNumber) list.getItemAtPosition(i)).number)) {
                row = i;
            }
        }
        // Fails with the number in the message instead of clicking row -1.
        assertTrue("no row for " + number, row >= 0);
        list.performItemClick(null, row, row);
        h.settle(500);
        AlertDialog kinds = (AlertDialog) ShadowDialog.getLatestDialog();
        kinds.getListView().performItemClick(null, kind, kind);
        h.settle(1500);
    }

    @Test
    public void blindTransferHandsTheCallOver() {
        Call call = connectedCall("1002", "Bob Brown");
        // Blind transfer, kind 1: the original call ends Released with Success and the core holds
        // no calls.
        transferTo(h.current(CallActivity.class), "1004", 1);
        assertEquals(Call.State.Released, call.getState());
        assertEquals(Call.Status.Success, call.getCallLog().getStatus());
        assertEquals(0, core.getCallsNb());
    }

    @Test
    public void assistedTransferHoldsCallsTheTargetThenJoinsThem() {
        Call call = connectedCall("1002", "Bob Brown");
        // Assisted transfer, kind 0: the first call is paused and a new outgoing call to the
        // target is placed.
        transferTo(h.current(CallActivity.class), "1004", 0);
        assertEquals(Call.State.Paused, call.getState());
        showing(CallOutgoingActivity.class);
        // The new outgoing call is the core's current call; its remote user name must be the
        // target number.
        Call target = core.getCurrentCall();
        assertEquals("1004", target.getRemoteAddress().getUsername());
        target.standInRemoteAnswer();

        CallActivity screen = showing(CallActivity.class);
        // Completing the transfer releases both calls and leaves the core with no calls.
        click(screen, R.id.call_transfer_complete);
        assertEquals(Call.State.Released, call.getState());
        assertEquals(Call.State.Released, target.getState());
        assertEquals(0, core.getCallsNb());
    }

    @Test
    public void bluetoothDeviceRowRoutesTheCallAudio() {
        android.bluetooth.BluetoothAdapter adapter = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
        // One bonded device with a name, set up before the call so the call screen's Bluetooth
        // list can show it as one row.
        android.bluetooth.BluetoothDevice headset = org.robolectric.shadows.ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(headset).setName("Car kit");
        shadowOf(adapter).setBondedDevices(new java.util.HashSet<>(java.util.List.of(headset)));
        connectedCall("1002", "Bob Brown");
        CallActivity screen = h.current(CallActivity.class);
        // The speaker is turned on first, so the check that routing to the headset turns it off
        // has something to prove.
        core.setSpeakerEnabled(true);

        click(screen, R.id.call_bluetooth);
        android.widget.LinearLayout rows = screen.findViewById(R.id.bluetooth_device_list);
        assertEquals(1, rows.getChildCount());
        assertTrue(AppHarness.texts(screen).contains("Car kit"));
        shot(screen, "in-call-bluetooth.png");
        // Tapping the only row routes the audio: Bluetooth SCO on, speaker off and the Bluetooth
        // button selected.
        rows.getChildAt(0).performClick();
        h.settle(500);

        android.media.AudioManager audio = (android.media.AudioManager) screen.getSystemService(Context.AUDIO_SERVICE);
        assertTrue(audio.isBluetoothScoOn());
        assertFalse(core.isSpeakerEnabled());
        assertTrue(screen.findViewById(R.id.call_bluetooth).isSelected());
    }

    @Test
    public void callerHangingUpWhileRingingLeavesAMissedCallNotification() {
        Call call = core.standInIncomingCall("1003", "Carol Chen");
        CallIncomingActivity ringing = showing(CallIncomingActivity.class);

        // The caller hangs up while the phone is still ringing.
        call.standInRemoteHangup();
        h.settle(1500);

        // Right after the settle the screen is either finishing or already destroyed; full
        // destruction is waited for below.
        assertTrue(ringing.isFinishing() || ringing.isDestroyed());
        assertEquals(Call.Status.Missed, call.getCallLog().getStatus());
        assertTrue(h.until(() -> ringing.isDestroyed(), 5000));
        // The missed-call notification is looked up by the hashCode of the text Missed call from
        // followed by the caller name, and its title must be Missed call.
        Notification missed = shadowOf(notifications()).getNotification("Missed call from Carol Chen".hashCode());
        assertNotNull(missed);
        assertEquals("Missed call", missed.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void callerHangingUpAfterTheRingingScreenWasPausedAndResumedEndsIt() {
        Call call = core.standInIncomingCall("1003", "Carol Chen");
        CallIncomingActivity ringing = showing(CallIncomingActivity.class);
        // something covers the ringing screen for a moment (a permission prompt), then it is back
        h.activities.stream().filter(c -> c.get() == ringing).findFirst().get().pause().resume();
        h.settle(1500);

        call.standInRemoteHangup();
        // After that pause and resume, the hang-up must still destroy the ringing screen and log
        // the call as Missed.
        assertTrue("still ringing after the caller hung up", h.until(ringing::isDestroyed, 5000));
        assertEquals(Call.Status.Missed, call.getCallLog().getStatus());
    }

    @Test
    public void callerWithoutANameIsNamedFromTheContactsElseUnknown() {
        // No caller name is given. A number found in the contacts must show that contact's name.
        Call known = core.standInIncomingCall("1002", null);
        CallIncomingActivity ringing = showing(CallIncomingActivity.class);
        assertEquals("Bob Brown", ringing.nameView.getText().toString());
        known.standInRemoteHangup();
        assertTrue(h.until(ringing::isDestroyed, 5000));

        // Raised only after the first ringing screen is destroyed, so showing finds the new screen
        // and not the old one.
        core.standInIncomingCall("15550000000", null);
        CallIncomingActivity unknown = showing(CallIncomingActivity.class);
        assertEquals("Unknown", unknown.nameView.getText().toString());
        // An unknown number shows Unknown. The 11 digits are formatted as +1, the area code in
        // brackets, then groups of 3 and 4 digits.
        assertEquals("+1 (555) 000-0000", unknown.numberView.getText().toString());
    }

    @Test
    public void answeringASecondCallHoldsTheFirstAndAThirdIsRefusedBusy() {
        Call first = connectedCall("1002", "Bob Brown");
        // A second incoming call arrives during a connected one; answering it must pause the first
        // and run the second.
        Call second = core.standInIncomingCall("1003", "Carol Chen");
        CallIncomingActivity ringing = showing(CallIncomingActivity.class);
        click(ringing, R.id.incoming_answer);
        assertEquals(Call.State.Paused, first.getState());
        assertEquals(Call.State.StreamsRunning, second.getState());

        // A third call while two exist is refused: it ends Released with reason Busy and the core
        // keeps its two calls.
        Call third = core.standInIncomingCall("1004", "Dan Diaz");
        h.settle(1500);
        assertEquals(Call.State.Released, third.getState());
        assertEquals(Reason.Busy, third.getReason());
        assertEquals(2, core.getCallsNb());
    }

    @Test
    public void addCallHoldsTheRunningCallWhichResumesAfterTheSecondEnds() {
        Call first = connectedCall("1002", "Bob Brown");
        // Add call opens a number dialog. Typing a number and tapping go places a second call and
        // pauses the first.
        click(h.current(CallActivity.class), R.id.call_add);
        android.app.Dialog numbers = ShadowDialog.getLatestDialog();
        ((android.widget.EditText) numbers.findViewById(R.id.call_number_input)).setText("1004");
        numbers.findViewById(R.id.call_number_go).performClick();
        showing(CallOutgoingActivity.class);
        Call second = core.getCurrentCall();
        assertEquals(Call.State.Paused, first.getState());
        second.standInRemoteAnswer();

        // Hanging up the second call leaves the first Paused, not resumed on its own; the hold
        // button on the call screen then resumes it.
        click(showing(CallActivity.class), R.id.call_hangup);
        assertEquals(Call.State.Released, second.getState());
        assertEquals(Call.State.Paused, first.getState());
        click(showing(CallActivity.class), R.id.call_hold);
        assertEquals(Call.State.StreamsRunning, first.getState());
    }

    @Test
    public void outgoingScreenClosesWhenTheCalleeDeclines() {
        Call call = LinphoneManager.getInstance().startCall("1004", "Dan Diaz", false);
        CallOutgoingActivity outgoing = showing(CallOutgoingActivity.class);
        // The callee declines with reason Busy. The outgoing screen must finish without a call
        // screen taking over, and the log at index 0 must read Declined.
        call.standInRemoteDecline(Reason.Busy);
        h.settle(1500);
        assertTrue(outgoing.isFinishing());
        assertFalse(h.current() instanceof CallActivity);
        assertEquals(Call.Status.Declined, core.getCallLogs()[0].getStatus());
    }

    /** Pictures of the screens, when -Dcall.pictures=DIR is given. */
    private static void shot(Activity activity, String name) {
        // The folder comes from the call.pictures system property; when it is absent, no picture
        // is taken.
        String dir = System.getProperty("call.pictures");
        if (dir == null) {
            return;
        }
        try {
            AppHarness.screenshot(activity, new File(dir, name));
        } catch (java.io.IOException e) {
            // A write failure fails the test instead of being ignored.
            throw new AssertionError(e);
        }
    }
}
