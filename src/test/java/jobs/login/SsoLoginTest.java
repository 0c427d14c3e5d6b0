/*
 * Tests Google and Microsoft single sign-on from the login screen. setUp opens the screen and
 * hands in the licence using PasswordLoginTest's static helpers, so each test starts on a form
 * that is ready. For Google, signInWithGoogle checks that the library's sign-in activity was asked
 * for, then returns a hand-built account result with the given id token. For Microsoft, a proxy
 * result is passed to the app's callback. Outcomes are read from the newest non-empty grant_type
 * the server recorded, from the session's username and from the fragments shown.
 */
package jobs.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.calls.SsoEnrolmentFragment;
import app.calls.SubscriberChooserFragment;
import app.session.UserSession;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.login.LoginActivity;
import com.lanralin.snapmobileandroid.login.MsalAppCreatedListener;
import com.lanralin.snapmobileandroid.login.MsalAuthCallback;
import com.microsoft.identity.client.IAuthenticationResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.Map;

import testsupport.AppHarness;

/** Google and Microsoft sign-in: the library's call, its answer handed in, the token exchange. */
@RunWith(RobolectricTestRunner.class)
public class SsoLoginTest {
    private AppHarness h;
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        h = AppHarness.start();
        // Calls the static helpers of PasswordLoginTest with this test's harness.
        login = PasswordLoginTest.openLoginScreen(h);
        PasswordLoginTest.handInLicence(h, login);
        h.settle();
    }

    @After
    public void tearDown() {
        h.stop();
    }

    /** Google's sign-in button: the library's sign-in screen is asked for; its answer carries the id token. */
    private void signInWithGoogle(String idToken) {
        login.findViewById(R.id.signInButton).performClick();
        h.settle();
        // peek leaves the started intent in place. receiveResult below is matched against that
        // same intent.
        ShadowActivity.IntentForResult asked = shadowOf(login).peekNextStartedActivityForResult();
        // The component class name identifies the Google library's sign-in screen.
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity", asked.intent.getComponent().getClassName());
        // The id token is the second argument. The expiry is the current time in seconds plus
        // 3600, one hour ahead.
        GoogleSignInAccount account = GoogleSignInAccount.zaa(null, idToken, null, null, null, null, null,
                System.currentTimeMillis() / 1000 + 3600, "account", new HashSet<>());
        // The account and a success status go into the result extras under these two keys.
        Intent answer = new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        // Delivers RESULT_OK for the intent that was asked for, as the platform does when the
        // started activity returns.
        shadowOf(login).receiveResult(asked.intent, Activity.RESULT_OK, answer);
        h.settle();
    }

    private String lastGrant() {
        String grant = null;
        for (Map<String, String> r : h.server.requests()) {
            // A request with an empty grant_type keeps the earlier value, so the result comes from
            // the newest request that named a grant.
            grant = r.get("grant_type").isEmpty() ? grant : r.get("grant_type");
        }
        return grant;
    }

    private boolean reachesMainScreen() {
        // 20 seconds leaves room for the token exchange and the backend reads that follow it.
        return h.until(() -> h.current() instanceof LinphoneActivity, 20000);
    }

    @Test
    public void googleSignInWithOneSubscriber() {
        signInWithGoogle("google-id-alice");
        assertTrue(reachesMainScreen());
        // The token exchange used the google grant.
        assertEquals("google", lastGrant());
        assertEquals("1001@demo.example", UserSession.instance.username);
    }

    @Test
    public void googleSignInWithSeveralSubscribersAsksWhichOne() {
        // This id token maps to several subscribers, so a chooser appears instead of the main
        // screen.
        signInWithGoogle("google-id-frontdesk");
        assertTrue(AppHarness.fragments(login).contains(SubscriberChooserFragment.class.getName()));

        RecyclerView others = login.findViewById(R.id.subscribersList);
        // Picks the first listed subscriber, then confirms with the other-account button.
        others.findViewHolderForAdapterPosition(0).itemView.performClick();
        login.findViewById(R.id.subscriber_other_account_button).performClick();

        assertTrue(reachesMainScreen());
        assertEquals("1005@demo.example", UserSession.instance.username);
        // Exactly one device create, made for the chosen subscriber.
        assertEquals("the chosen one's phone is made", 1, h.server.count("device", "create"));
    }

    @Test
    public void sendLinkAndBackShowsEachSubscriberOnce() {
        signInWithGoogle("google-id-frontdesk");
        // The item count is taken before leaving the chooser; it must be the same on return.
        int listed = ((RecyclerView) login.findViewById(R.id.subscribersList)).getAdapter().getItemCount();

        login.findViewById(R.id.itemSendLink).performClick();
        h.settle();
        assertTrue(AppHarness.fragments(login).contains(SsoEnrolmentFragment.class.getName()));
        // Going back from the enrolment screen must not add the subscribers to the list a second
        // time.
        login.onBackPressed();
        h.settle();

        assertTrue(AppHarness.fragments(login).contains(SubscriberChooserFragment.class.getName()));
        assertEquals(listed, ((RecyclerView) login.findViewById(R.id.subscribersList)).getAdapter().getItemCount());
    }

    @Test
    public void googleAccountWithoutSubscriberEnrolsWithUsernameAndPassword() {
        // No subscriber is tied to this account, so the enrolment form asks for a username and a
        // password.
        signInWithGoogle("google-id-newhire");
        assertTrue(AppHarness.fragments(login).contains(SsoEnrolmentFragment.class.getName()));

        ((EditText) login.findViewById(R.id.login_username_field)).setText("1002@demo.example");
        ((EditText) login.findViewById(R.id.login_password_field)).setText("bob-pass-2");
        // learn_more is the button that submits the enrolment form.
        login.findViewById(R.id.learn_more).performClick();

        assertTrue(reachesMainScreen());
        assertEquals("1002@demo.example", UserSession.instance.username);
    }

    @Test
    public void enrolmentWithServerUnreachableShowsTheFormAgain() {
        signInWithGoogle("google-id-newhire");
        ((EditText) login.findViewById(R.id.login_username_field)).setText("1002@demo.example");
        ((EditText) login.findViewById(R.id.login_password_field)).setText("bob-pass-2");
        // The connection is lost: the token request ends without any answer from the server.
        h.server.stop();
        login.findViewById(R.id.learn_more).performClick();

        // Up to 10 seconds for the failed request to bring back LoginFormLayout while
        // LoginActivity stays current.
        assertTrue("form shown again", h.until(() -> login.findViewById(R.id.LoginFormLayout).getVisibility() == View.VISIBLE, 10000));
        assertTrue(h.current() instanceof LoginActivity);
    }

    @Test
    public void microsoftSignInReachesTheLibraryAndExchangesItsToken() {
        // The library's failure is detected through the log entries under the MsalException tag.
        login.findViewById(R.id.singleSignOnButton).performClick();
        // The library (no Microsoft service here, no app registration in this build) answers the
        // app's listener with an error.
        assertTrue(h.until(() -> !ShadowLog.getLogsForTag("MsalException").isEmpty(), 10000));

        // Its success answer, handed to the app's sign-in callback as the library would.
        IAuthenticationResult result = (IAuthenticationResult) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IAuthenticationResult.class},
                (proxy, method, args) -> method.getName().equals("getAccessToken") ? "office-id-alice" : null);
        // The proxy answers getAccessToken with the token and null for every other method. The
        // listener wraps the login fragment with false as its second argument, and onSuccess
        // starts the exchange.
        new MsalAuthCallback(new MsalAppCreatedListener(login.loginFragment, false)).onSuccess(result);

        assertTrue(reachesMainScreen());
        // The exchange used the office grant.
        assertEquals("office", lastGrant());
    }
}
