/*
 * Covers a returning user whose session and tokens are written by Sessions.storeReturningUser
 * before launch. The tests cover start-up with the saved token, renewal after the server expires
 * access tokens, logout forced by a 403 answer, and logout from the menu. Outcomes are read from
 * the server's request log, from the tokens in the encrypted preferences, and from the SIP core's
 * default account.
 */
package jobs.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import app.calls.VoicemailFragment;
import app.listeners.LinphoneManager;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.TabFragment;
import com.lanralin.snapmobileandroid.login.LoginActivity;
import com.lanralin.snapmobileandroid.utilities.SharedPreferencesUtility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneActivity;
import org.linphone.LinphoneLauncherActivity;
import org.linphone.core.Account;
import org.linphone.core.RegistrationState;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Map;

import testsupport.AppHarness;
import testsupport.Sessions;

/** A returning user: saved-token login, token refresh, forced and explicit logout. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    private AppHarness h;

    @Before
    public void setUp() {
        h = AppHarness.start();
    }

    @After
    public void tearDown() {
        h.stop();
    }

    /** A later start with the session and tokens an earlier login stored: the main screen. */
    private LinphoneActivity startSignedIn() {
        // The session is stored before the launch, so the launcher finds it and goes to the main
        // screen instead of the login form.
        Sessions.storeReturningUser(AppHarness.app(), h.server, "1001@demo.example");
        h.launch(LinphoneLauncherActivity.class, new Intent(Intent.ACTION_MAIN));
        assertTrue("main screen", h.until(() -> h.current() instanceof LinphoneActivity, 15000));
        h.settle();
        return (LinphoneActivity) h.current();
    }

    private static SharedPreferences secure() {
        // Opened anew on each call rather than kept; the tests read the token keys through it.
        return SharedPreferencesUtility.createEncryptedPreferences(AppHarness.app());
    }

    /** The call history tab: its list is read from the server when it shows. */
    private void openCallHistory() {
        // tabLayout and callHistoryPage are static on TabFragment, so the tab can be selected
        // without a reference to the fragment.
        TabFragment.tabLayout.getTabAt(TabFragment.callHistoryPage).select();
        h.settle();
    }

    private int countGrant(String grant) {
        int n = 0;
        for (Map<String, String> r : h.server.requests()) {
            // A request without grant_type gives null from get. equals on null is false, so such
            // requests are not counted.
            n += grant.equals(r.get("grant_type")) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void savedTokenLoginOnLaterStart() {
        startSignedIn();
        // Zero password grants means the start ran on the stored token alone.
        assertEquals("no password sent again", 0, countGrant("password"));
        assertTrue(h.server.count("subscriber", "read") > 0);
        assertTrue(h.server.count("device", "read") > 0);
        assertTrue(h.until(() -> LinphoneManager.getCore().getDefaultAccount() != null
                && LinphoneManager.getCore().getDefaultAccount().getState() == RegistrationState.Ok, 5000));
    }

    /** Each read the voicemail tab sends gets 401: every refresh is answered and the user stays in. */
    @Test
    public void expiredTokenIsRefreshedAndTheListReadAgain() {
        startSignedIn();
        // Every access token the server knows is now expired, so the voicemail tab's next read is
        // answered 401.
        h.server.tokens().expireAccessTokens();
        TabFragment.tabLayout.getTabAt(TabFragment.voicemailPage).select();
        h.settle();

        VoicemailFragment list = VoicemailFragment.instance;
        // An item count of 2 shows that the list was read successfully after the refresh.
        assertTrue("list read again", h.until(() -> list.newAdapter.getItemCount() == 2, 8000));
        assertTrue(countGrant("refresh_token") > 0);
        assertTrue("still signed in", h.current() instanceof LinphoneActivity);
    }

    @Test
    public void forbiddenAnswerForcesLogout() {
        startSignedIn();
        // A single 403 on the call history read is enough to end the session.
        h.server.failNext("cdr2", "read", 403);
        openCallHistory();
        assertTrue("back to login", h.until(() -> h.current() instanceof LoginActivity, 8000));
        // The forced logout must clear both stored tokens.
        assertNull(secure().getString("accesstoken", null));
        assertNull(secure().getString("refreshtoken", null));
    }

    @Test
    public void forbiddenAnswerWithoutSipAccountStillForcesLogout() {
        startSignedIn();
        // Removing every SIP account checks that the logout still happens when there is no account
        // to unregister.
        for (Account account : LinphoneManager.getCore().getAccountList()) {
            LinphoneManager.getCore().removeAccount(account);
        }
        h.server.failNext("cdr2", "read", 403);
        openCallHistory();
        assertTrue("back to login", h.until(() -> h.current() instanceof LoginActivity, 8000));
    }

    @Test
    public void explicitLogoutFromTheMenu() {
        LinphoneActivity main = startSignedIn();
        shadowOf(main).clickMenuItem(R.id.menu_logout);
        // Idling the main looper lets the confirmation dialog appear before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Moves the main looper's clock ahead by 700 ms, so work delayed by up to that much runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertTrue("back to login", h.until(() -> h.current() instanceof LoginActivity, 8000));
        h.settle();

        LoginActivity login = (LoginActivity) h.current();
        // skipAutoLogin on the new login screen shows it will not sign back in by itself.
        assertTrue("no automatic sign-in", login.skipAutoLogin);
        assertNull(secure().getString("accesstoken", null));
        assertNull("SIP account unregistered and removed", LinphoneManager.getCore().getDefaultAccount());
    }
}
