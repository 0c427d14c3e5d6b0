/*
 * Covers the launcher's routing and start-up work under Robolectric. A first start goes to login,
 * a stored user goes to the main shell, ring and answer extras open the call screens, and a tel:
 * link fills the dialer. The tests also check that a start on a new app version clears the cache
 * and some preferences while keeping the stored user and listed keys. Further checks: the sync
 * service and leaving the app both turn registration off, the account and sync services bind, and
 * the fullscreen screen toggles its controls. Each test runs on a new harness; start returns
 * whatever activity is current after the launcher has routed.
 */
package jobs.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.app.Notification;
import android.app.Service;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.preference.PreferenceManager;

import com.google.android.material.tabs.TabLayout;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.SyncForegroundService;
import com.lanralin.snapmobileandroid.fragments.FullscreenActivity;
import com.lanralin.snapmobileandroid.fragments.TabFragment;
import com.lanralin.snapmobileandroid.fragments.DialerBottomSheetFragment;
import com.lanralin.snapmobileandroid.login.LoginActivity;
import com.lanralin.snapmobileandroid.utilities.SharedPreferencesUtility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneActivity;
import org.linphone.LinphoneLauncherActivity;
import org.linphone.LinphoneService;
import org.linphone.core.Core;
import org.linphone.core.RegistrationState;
import org.robolectric.Robolectric;
import org.linphone.call.CallActivity;
import org.linphone.call.CallIncomingActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.listeners.LinphoneManager;

import testsupport.AppHarness;
import testsupport.Sessions;

/** Start jobs: launch and route, data reset on a new app version. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    /**
     * A new harness for each test, from setUp; it is stopped in tearDown.
     */
    private AppHarness h;

    @Before
    public void setUp() {
        h = AppHarness.start();
    }

    @After
    public void tearDown() {
        h.stop();
    }

    private Activity start(Intent intent) {
        // The result is the current activity after settling, which can be the screen the launcher
        // routed to rather than the launcher itself.
        h.launch(LinphoneLauncherActivity.class, intent);
        h.settle();
        return h.current();
    }

    @SuppressWarnings("unchecked")
    private <T extends Activity> T started(Class<T> type) {
        // Returns the first controller's activity of the given type, in the order of the harness's
        // list, or null if none matches. The unchecked cast is backed by the isInstance check.
        for (ActivityController<? extends Activity> controller : h.activities) {
            if (type.isInstance(controller.get())) {
                return (T) controller.get();
            }
        }
        return null;
    }

    @Test
    public void firstStartOpensLogin() {
        Activity shown = start(new Intent(Intent.ACTION_MAIN));
        assertTrue(shown instanceof LoginActivity);
        // The login screen is recognised by a "Password" text on it.
        assertTrue(AppHarness.texts(shown).contains("Password"));
    }

    @Test
    public void returningUserOpensMainShellOnFirstTab() {
        Sessions.storeReturningUser(AppHarness.app(), h.server, "1001@demo.example");
        // the first start after the login has no UI configs yet: the account registers, the
        // login runs with the stored tokens and stores them
        assertTrue(start(new Intent(Intent.ACTION_MAIN)) instanceof LinphoneActivity);
        // The process ends between the two starts, so the second start works only from what the
        // first one stored.
        h.endProcess();

        Activity shown = start(new Intent(Intent.ACTION_MAIN));
        assertTrue(shown instanceof LinphoneActivity);
        assertEquals(0, TabFragment.tabLayout.getSelectedTabPosition());
        assertEquals("Call Center", String.valueOf(TabFragment.tabLayout.getTabAt(0).getText()));
        // "Sales" must be drawn, not just present in the tree; onScreen checks that its ancestors
        // are visible and not scaled to zero.
        assertTrue(onScreen(shown.getWindow().getDecorView(), "Sales"));
    }

    /** Whether a text is drawn on the screen (shown and not shrunk away). */
    private static boolean onScreen(View view, String text) {
        // The first text view with equal text decides the result. If it is hidden or scaled away,
        // the answer is false even when another view with the same text is shown.
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            // Walks from the match up through each parent that is a View, ending at the root whose
            // parent is not a View.
            for (View shown = view; shown != null; shown = shown.getParent() instanceof View ? (View) shown.getParent() : null) {
                if (shown.getVisibility() != View.VISIBLE || shown.getScaleX() == 0 || shown.getScaleY() == 0) {
                    return false;
                }
            }
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (onScreen(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void ringAndAnswerExtrasOpenTheCallScreens() {
        Sessions.storeReturningUser(AppHarness.app(), h.server, "1001@demo.example");
        shadowOf(AppHarness.app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The ring extras open the incoming call screen with the number passed on, and the main
        // shell is not started.
        start(new Intent(Intent.ACTION_MAIN).putExtra("action", "ring").putExtra("number", "1002").putExtra("callId", "c-1"));
        CallIncomingActivity ringing = started(CallIncomingActivity.class);
        assertNotNull(ringing);
        assertEquals("1002", ringing.getIntent().getStringExtra("number"));
        assertNull(started(LinphoneActivity.class));

        start(new Intent(Intent.ACTION_MAIN).putExtra("action", "answer").putExtra("number", "1002").putExtra("callId", "c-1"));
        // The answer extras, sent with the same call id, open the in-call screen, which carries
        // the id.
        CallActivity answered = started(CallActivity.class);
        assertNotNull(answered);
        assertEquals("c-1", answered.getIntent().getStringExtra("callId"));
    }

    @Test
    public void telLinkPutsTheNumberInTheDialer() {
        Sessions.storeReturningUser(AppHarness.app(), h.server, "1001@demo.example");
        start(new Intent(Intent.ACTION_MAIN));
        // later a tel: link in another app opens this one
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("tel:+1 (555) 010-2000")));
        // The link is sent as a second start after the shell is up. The dialer may open later, so
        // the test waits up to 5 s for its instance.
        assertTrue(h.until(() -> DialerBottomSheetFragment.instance != null, 5000));
        // Only the digits are kept: "+1 (555) 010-2000" loses the plus, spaces, parentheses and
        // dash to give 15550102000.
        assertEquals("15550102000", DialerBottomSheetFragment.instance.addressText.getUnformattedNumber());
    }

    @Test
    public void newAppVersionClearsDataButKeepsTheUser() throws Exception {
        Context app = AppHarness.app();
        Sessions.storeReturningUser(app, h.server, "1001@demo.example");
        SharedPreferences secure = SharedPreferencesUtility.createEncryptedPreferences(app);
        // An older app version is stored beside a key that must survive the reset.
        secure.edit().putString("app_version", "4.0.3").putString("phone_contacts", "[]").commit();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("vibration.enable", false).putString("other", "x").commit();
        SharedPreferences appPrefs = app.getSharedPreferences(app.getString(R.string.preferences_file), Context.MODE_PRIVATE);
        appPrefs.edit().putString("mobile number", "15550100111").putFloat("mic_gain_db", 3f).putBoolean("image_permission", true).commit();
        File cached = new File(app.getCacheDir(), "old.bin");
        // The cache directory may not exist yet, and createNewFile throws an IOException without
        // its parent, hence the throws clause on the test.
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());

        start(new Intent(Intent.ACTION_MAIN));

        assertFalse(cached.exists());
        assertEquals("4.0.4", secure.getString("app_version", null));
        assertNotNull(secure.getString("user", null));
        assertEquals("[]", secure.getString("phone_contacts", null));
        SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(app);
        // The read uses a default of true, so false proves the stored vibration setting was kept;
        // "other" in the same file is removed.
        assertFalse(defaults.getBoolean("vibration.enable", true));
        assertNull(defaults.getString("other", null));
        assertEquals("15550100111", appPrefs.getString("mobile number", null));
        assertEquals(3f, appPrefs.getFloat("mic_gain_db", 0f), 0.01f);
        // Reading with a default of true and getting false shows that image_permission was
        // rewritten to false, not deleted, while the other two keys keep their values.
        assertFalse(appPrefs.getBoolean("image_permission", true));
        // the kept user signs in again with its stored login and reaches the main screen
        assertTrue(h.until(() -> h.current() instanceof LinphoneActivity, 15000));

        // the next start of the same version keeps the data
        defaults.edit().putString("other", "kept").commit();
        h.endProcess();
        start(new Intent(Intent.ACTION_MAIN));
        assertEquals("kept", defaults.getString("other", null));
    }

    @Test
    public void syncServiceTakesTheAccountOffline() {
        Context app = AppHarness.app();
        Sessions.storeReturningUser(app, h.server, "1001@demo.example");
        start(new Intent(Intent.ACTION_MAIN));
        Core core = LinphoneManager.getCore();
        // Registration must first reach Ok within 10 s, so that the change checked below comes
        // from the service.
        assertTrue(h.until(() -> core.getDefaultAccount() != null && core.getDefaultAccount().getState() == RegistrationState.Ok, 10000));

        app.startForegroundService(new Intent(app, SyncForegroundService.class));
        h.settle();

        // Starting the foreground sync service disables registering and clears the account's
        // registration.
        assertFalse(core.getDefaultAccount().getParams().isRegisterEnabled());
        assertEquals(RegistrationState.Cleared, core.getDefaultAccount().getState());
        // The service's static instance gives the notification it posted in the foreground, which
        // must use the sync channel.
        Notification shown = shadowOf(SyncForegroundService.instance).getLastForegroundNotification();
        assertEquals("sync_channel_id", shown.getChannelId());
    }

    @Test
    public void leavingTheAppTakesTheAccountOfflineUntilItComesBack() {
        Sessions.storeReturningUser(AppHarness.app(), h.server, "1001@demo.example");
        start(new Intent(Intent.ACTION_MAIN));
        Core core = LinphoneManager.getCore();
        assertTrue(h.until(() -> core.getDefaultAccount() != null && core.getDefaultAccount().getState() == RegistrationState.Ok, 10000));
        // Only activities that are neither finishing nor destroyed are collected, so the same live
        // set is stopped and later restarted.
        List<ActivityController<? extends Activity>> shown = new ArrayList<>();
        for (ActivityController<? extends Activity> controller : h.activities) {
            if (!controller.get().isFinishing() && !controller.get().isDestroyed()) {
                shown.add(controller);
            }
        }

        for (ActivityController<? extends Activity> controller : shown) {
            controller.pause().stop();
        }
        // the host reports the app in the background a moment after its last screen stopped
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(core.getDefaultAccount().getParams().isRegisterEnabled());

        for (ActivityController<? extends Activity> controller : shown) {
            controller.restart().resume();
        }
        h.settle();
        // Coming back re-enables registering at once, but the Ok state may take up to 5 s.
        assertTrue(core.getDefaultAccount().getParams().isRegisterEnabled());
        assertTrue(h.until(() -> core.getDefaultAccount().getState() == RegistrationState.Ok, 5000));
    }

    @Test
    public void accountAndSyncServicesAnswerTheSystem() {
        Context app = AppHarness.app();
        // Each action must resolve to one service of this app, and its binder must report the
        // system interface named here.
        assertEquals("android.accounts.IAccountAuthenticator", bind(app, "android.accounts.AccountAuthenticator"));
        assertEquals("android.content.ISyncAdapter", bind(app, "android.content.SyncAdapter"));
    }

    /** The system finds the app's service for the action and binds it: the binder's interface. */
    @SuppressWarnings("unchecked")
    private static String bind(Context app, String action) {
        // The package restriction keeps services from other apps out of the query.
        Intent intent = new Intent(action).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentServices(intent, PackageManager.GET_META_DATA);
        assertEquals(1, found.size());
        try {
            // The service class is loaded by the resolved name and built through Robolectric, then
            // onBind is called with the same intent.
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(found.get(0).serviceInfo.name);
            IBinder binder = Robolectric.buildService(type, intent).create().get().onBind(intent);
            return binder.getInterfaceDescriptor();
        } catch (ClassNotFoundException | RemoteException e) {
            // A missing class or a failed descriptor call fails the test with the cause attached.
            throw new AssertionError(e);
        }
    }

    @Test
    public void fullscreenScreenHidesAndShowsItsControls() {
        Context app = AppHarness.app();
        FullscreenActivity screen = h.launch(FullscreenActivity.class, new Intent(app, FullscreenActivity.class));
        View controls = screen.findViewById(R.id.controls_view);
        // After 500 ms the controls must already be hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, controls.getVisibility());
        View content = screen.findViewById(R.id.fullscreen_content);
        // A single ACTION_DOWN at (10, 10), with down and event times 0 and no meta state, is
        // enough to bring the controls back within 500 ms.
        content.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, controls.getVisibility());
        // Gaining window focus must be reported to the service's focus flag.
        screen.onWindowFocusChanged(true);
        assertTrue(LinphoneService.isWindowFocused());
    }
}
