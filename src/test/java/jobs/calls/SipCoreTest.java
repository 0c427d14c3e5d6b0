/*
 * Checks the app's wrappers around the SIP core after a returning user's launch. One test covers
 * the account and credentials the launcher registered. The other follows a placed call from
 * progress through answer and remote hang-up, with the static flags the screens keep while the
 * main screen is shown.
 */
package jobs.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneActivity;
import org.linphone.call.CallActivity;
import org.linphone.core.Account;
import org.linphone.core.AuthInfo;
import org.linphone.core.Call;
import org.linphone.core.CallLog;
import org.linphone.core.Core;
import org.linphone.core.RegistrationState;
import org.robolectric.RobolectricTestRunner;

import app.listeners.LinphoneManager;
import testsupport.AppHarness;
import testsupport.Sessions;

/** The app's own core wrappers on the SIP engine stand-in, from a returning user's start. */
@RunWith(RobolectricTestRunner.class)
public class SipCoreTest {
    private AppHarness h;

    @Before
    public void startAsReturningUser() {
        h = AppHarness.start();
        Sessions.storeReturningUser(AppHarness.app(), h.server, "1001@demo.example");
        h.launchMain();
    }

    @After
    public void tearDown() {
        h.stop();
    }

    @Test
    public void theLauncherRegistersTheStoredSessionsSipAccount() {
        Core core = LinphoneManager.getCore();
        Account account = core.getDefaultAccount();
        assertNotNull(account);
        // The identity user is the stored extension with m appended. The stored auth info is found
        // by that same user and the domain, and it must hold the session's password.
        assertEquals("sip:1001m@demo.example", account.getParams().getIdentityAddress().asStringUriOnly());
        assertEquals(RegistrationState.Ok, account.getState());
        AuthInfo auth = core.findAuthInfo(null, "1001m", "demo.example");
        assertEquals("Xk93mPq2Lw", auth.getPassword());
        LinphoneActivity main = h.current(LinphoneActivity.class);
        // The main screen reports registration through a view's content description.
        assertEquals("Registered", main.L.getContentDescription().toString());
    }

    @Test
    public void aPlacedCallProgressesEndsLeavesALogAndTheMainScreenHearsTheEnd() {
        Core core = LinphoneManager.getCore();
        Call call = LinphoneManager.getInstance().startCall("1002", "Bob Brown", false);
        assertEquals(Call.State.OutgoingProgress, call.getState());
        assertTrue(h.until(() -> h.current() instanceof org.linphone.call.CallOutgoingActivity, 8000));
        call.standInRemoteAnswer();
        assertTrue(h.until(() -> h.current() instanceof CallActivity, 8000));
        h.settle(1000);
        // Going back to the app from the call screen leaves the call running while the main screen
        // shows; CallActivity.r1 must stay true meanwhile.
        h.current(CallActivity.class).findViewById(com.lanralin.snapmobileandroid.R.id.call_back_to_app).performClick();
        assertTrue(h.until(() -> h.current() instanceof LinphoneActivity, 8000));
        assertTrue(CallActivity.r1);

        // The remote hang-up arrives while the main screen is current. Afterward there must be no
        // calls, a Success log with the same call id, r1 false and no active call on the main
        // activity.
        call.standInRemoteHangup();
        h.settle(1000);

        assertEquals(0, core.getCallsNb());
        CallLog log = core.getCallLogs()[0];
        assertEquals(call.getCallLog().getCallId(), log.getCallId());
        assertEquals(Call.Status.Success, log.getStatus());
        assertEquals("1002", log.getRemoteAddress().getUsername());
        assertFalse(CallActivity.r1);
        assertNull(LinphoneActivity.activeCall);
    }
}
