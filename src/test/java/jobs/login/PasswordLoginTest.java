/*
 * Exercises password sign-in from a first launch. Each test opens the login screen with
 * openLoginScreen, which accepts the licence consent dialog and waits for the lookup request. The
 * test then submits credentials and passes the licence answer in by hand with handInLicence. The
 * harness server records every request, so tests check counts per resource and action, and they
 * can make the next call fail. openLoginScreen and handInLicence are static and are also called
 * from SsoLoginTest with that class's own harness.
 */
package jobs.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.listeners.LinphoneManager;

import app.session.UserSession;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.tabs.details.PasswordAuthFragment;
import com.lanralin.snapmobileandroid.login.LoginActivity;

import org.json.JSONObject;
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

import testsupport.AppHarness;
import testsupport.Sessions;

/** Password sign-in behind the licence lookup, from a fresh start. */
@RunWith(RobolectricTestRunner.class)
public class PasswordLoginTest {
    private AppHarness h;

    @Before
    public void setUp() {
        // Each test gets a new harness, and tearDown stops it again.
        h = AppHarness.start();
    }

    @After
    public void tearDown() {
        h.stop();
    }

    /** A fresh start: the login screen, its licence consent accepted (the lookup itself is refused). */
    static LoginActivity openLoginScreen(AppHarness h) {
        // Starts through the launcher activity as a cold start does; the login screen is expected
        // to be where that leads.
        h.launch(LinphoneLauncherActivity.class, new Intent(Intent.ACTION_MAIN));
        // The first start clears the app's settings: the licence lookup is pointed at the stand-in again.
        Sessions.pointLicenceLookup(AppHarness.app(), h.server);
        LoginActivity login = h.current(LoginActivity.class);
        assertNotNull("login screen", login);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits up to 8 seconds for the server to count a request under two empty keys. The result
        // of until is ignored here, so a timeout does not fail at this point, only in later
        // assertions.
        h.until(() -> h.server.count("", "") > 0, 8000);
        // Runs pending work so the screen reflects the refused lookup before it is returned.
        h.settle();
        return login;
    }

    /** The licence answer the refused lookup would carry, handed to the login screen. */
    static void handInLicence(AppHarness h, LoginActivity login) throws Exception {
        // Rebuilds the server's licence info as a new JSONObject from its string form. It is
        // passed straight to the fragment's response handler, because the real lookup was refused.
        login.loginFragment.handleMlpResponse(new JSONObject(h.server.serverInfo().toString()));
    }

    /** Types the login and presses "done" on the password (the form's submit); the licence answer follows. */
    private void signIn(LoginActivity login, String user, String secret) throws Exception {
        ((EditText) login.findViewById(R.id.username)).setText(user);
        EditText password = login.findViewById(R.id.password);
        password.setText(secret);
        // The editor's "done" action on the password field is the submit path; no button is
        // clicked.
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The first settle lets the submit start. The licence answer is handed in only after that,
        // so the sign-in is already waiting for it.
        h.settle();
        handInLicence(h, login);
        h.settle();
    }

    @Test
    public void passwordLoginRegistersAndOpensMainScreen() throws Exception {
        LoginActivity login = openLoginScreen(h);
        // The first recorded request is the licence lookup, answered 403. Sign-in therefore
        // depends on the licence that signIn hands in.
        assertEquals("licence refused", "403", h.server.requests().get(0).get("status"));

        signIn(login, "1001@demo.example", "alice-pass-1");

        // Up to 20 seconds, because several backend reads come before the main screen.
        assertTrue("main screen", h.until(() -> h.current() instanceof LinphoneActivity, 20000));
        // Each pair is a server resource and an action. Each must have been read at least once
        // during the sign-in.
        for (String[] step : new String[][]{{"subscriber", "read"}, {"uiconfig", "read"}, {"smsnumber", "read"}, {"device", "read"}}) {
            assertTrue(step[0] + " " + step[1], h.server.count(step[0], step[1]) > 0);
        }
        // Registration is asynchronous. The wait's result is ignored, and the two assertions below
        // do the checking.
        h.until(() -> LinphoneManager.getCore().getDefaultAccount() != null
                && LinphoneManager.getCore().getDefaultAccount().getState() == RegistrationState.Ok, 5000);
        Account account = LinphoneManager.getCore().getDefaultAccount();
        // The SIP identity is not the login name as typed: an m is added to the user part.
        assertEquals("sip:1001m@demo.example", account.getParams().getIdentityAddress().asStringUriOnly());
        assertEquals(RegistrationState.Ok, account.getState());
    }

    @Test
    public void wrongPasswordShowsLoginErrorThenTheRightOneSignsIn() throws Exception {
        LoginActivity login = openLoginScreen(h);
        // A wrong password keeps LoginActivity current, and the login_failed string appears among
        // its texts.
        signIn(login, "1001@demo.example", "not-her-password");

        assertTrue(h.current() instanceof LoginActivity);
        assertTrue(AppHarness.texts(h.current()).contains(login.getString(R.string.login_failed)));

        // The retry uses the same activity instance, so the form must be usable again after a
        // failure.
        signIn(login, "1001@demo.example", "alice-pass-1");
        assertTrue("main screen", h.until(() -> h.current() instanceof LinphoneActivity, 20000));
    }

    @Test
    public void smsNumbersFailureShowsLoginError() throws Exception {
        LoginActivity login = openLoginScreen(h);
        // Makes the next smsnumber read answer 500.
        h.server.failNext("smsnumber", "read", 500);
        signIn(login, "1001@demo.example", "alice-pass-1");

        assertTrue(h.until(() -> AppHarness.texts(login).contains(login.getString(R.string.login_failed)), 8000));
        // After the failure the form panel is visible again, and no device read is made at all.
        assertEquals(View.VISIBLE, login.findViewById(R.id.loginPanel).getVisibility());
        assertEquals(0, h.server.count("device", "read"));
    }

    @Test
    public void mfaAnswerAsksForTheSecondPassword() throws Exception {
        LoginActivity login = openLoginScreen(h);
        // This user's password leads to a second-factor step instead of the main screen.
        signIn(login, "1003@demo.example", "carol-pass-3");
        assertTrue(AppHarness.fragments(login).contains(PasswordAuthFragment.class.getName()));
        PasswordAuthFragment step = (PasswordAuthFragment) login.currentFragment;

        // A wrong code: the form shows again, the code kept, with a message.
        step.passwordField.setText("135790");
        // The submit button is found through the activity's view hierarchy, not through the
        // fragment.
        login.findViewById(R.id.mfa_submit_button).performClick();
        // Waits for the form to come back. The progress container must then be gone and the typed
        // code left in place.
        assertTrue(h.until(() -> step.formContainer.getVisibility() == View.VISIBLE, 8000));
        assertEquals(View.GONE, step.progressContainer.getVisibility());
        assertEquals("135790", step.passwordField.getText().toString());
        assertTrue(AppHarness.texts(login).contains(login.getString(R.string.login_failed)));

        step.passwordField.setText("246810");
        login.findViewById(R.id.mfa_submit_button).performClick();

        assertTrue("main screen", h.until(() -> h.current() instanceof LinphoneActivity, 20000));
        // The static UserSession instance holds the username once the second factor succeeds.
        assertEquals("1003@demo.example", UserSession.instance.username);
    }

    /** The sign-in waits on the licence lookup; its answer comes without the "server" part. */
    @Test
    public void licenceAnswerWithoutServerShowsTheFormAgain() throws Exception {
        LoginActivity login = openLoginScreen(h);
        ((EditText) login.findViewById(R.id.username)).setText("1001@demo.example");
        EditText password = login.findViewById(R.id.password);
        password.setText("alice-pass-1");
        // Submits without settling, so the sign-in is still waiting on the licence when the panel
        // is checked.
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("waiting for the licence", View.GONE, login.findViewById(R.id.loginPanel).getVisibility());

        // handed in before the looper runs again, so the stand-in's refusal comes after it
        login.loginFragment.handleMlpResponse(new JSONObject("{}"));
        // An answer without a server part brings back the form panel and hides the splash image.
        assertEquals(View.VISIBLE, login.findViewById(R.id.loginPanel).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.splash_image).getVisibility());
        h.settle(); // the lookup's own (refused) answer
    }

    @Test
    public void unreachableLicenceServerAsksToAcceptTheTerms() throws Exception {
        // Launches first because the first start clears the settings, which would wipe the URL
        // written below.
        h.launch(LinphoneLauncherActivity.class, new Intent(Intent.ACTION_MAIN));
        int closedPort;
        // Binding port 0 picks a free port. Closing the socket at once leaves nothing listening
        // there, so connections to it are refused.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // commit writes synchronously, so the lookup started by the consent click reads this URL.
        android.preference.PreferenceManager.getDefaultSharedPreferences(AppHarness.app()).edit()
                .putString("mlp_url", "https://127.0.0.1:" + closedPort + "/mlp/devices/create").commit();
        AlertDialog consent = (AlertDialog) ShadowDialog.getLatestDialog();
        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until some other dialog has replaced the consent dialog as the latest one.
        h.until(() -> ShadowDialog.getLatestDialog() != consent, 8000);

        AlertDialog terms = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(terms.isShowing());
        // The terms dialog is recognised by its neutral button, which carries the send_logs
        // string.
        assertEquals(AppHarness.app().getString(R.string.send_logs), terms.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
    }
}
