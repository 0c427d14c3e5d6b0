package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.keystore.AndroidKeyStoreProvider;
import stubs.server.BackendServer;
import stubs.server.BackendTrust;

/**
 * Plays the Android host for tests and the start command: starts the backend stand-in, then starts
 * the activities and services the app asks for (Robolectric records them but does not start them),
 * and runs the main looper while the app's background threads work.
 */
public final class AppHarness {
    public final BackendServer server;
    public final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    public final List<Service> services = new ArrayList<>();
    /** What the app asked other apps to show (browser, dialer, mail, maps, settings), in order. */
    public final List<Intent> outsideIntents = new ArrayList<>();
    private int broadcastsSeen;

    private AppHarness(BackendServer server) {
        this.server = server;
    }

    /** Key store, backend stand-in, and the licence lookup pointed at it (where it is refused). */
    public static AppHarness start() {
        AndroidKeyStoreProvider.install();
        BackendServer server = BackendServer.start();
        BackendTrust.install();
        AppHarness harness = new AppHarness(server);
        Sessions.pointLicenceLookup(app(), server);
        // The host installs the declared providers at process start: Firebase starts from the
        // project's settings, and lifecycle-process tells the app (MyApp) when it comes to the
        // foreground and leaves it.
        Robolectric.setupContentProvider(com.google.firebase.provider.FirebaseInitProvider.class, app().getPackageName() + ".firebaseinitprovider");
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, app().getPackageName() + ".lifecycle-process");
        return harness;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public void stop() {
        endProcess();
        // lifecycle-process keeps its state in statics: the app leaves the foreground, and the
        // observer of this test's app goes with it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        if (app() instanceof LifecycleObserver) {
            ProcessLifecycleOwner.get().getLifecycle().removeObserver((LifecycleObserver) app());
        }
        // push and call-notification state the app keeps in statics for the life of its process
        com.google.firebase.FirebaseApp.clearInstancesForTest();
        com.lanralin.snapmobileandroid.utilities.services.MyFirebaseMessagingService.processedMessageIds.clear();
        com.lanralin.snapmobileandroid.utilities.services.MyFirebaseMessagingService.notificationsBySession.clear();
        com.lanralin.snapmobileandroid.utilities.services.MyFirebaseMessagingService.lastCallerName = null;
        com.lanralin.snapmobileandroid.objects.CallNotificationRegistry.callIdsByNumber.clear();
        com.lanralin.snapmobileandroid.objects.CallNotificationRegistry.pendingCallIds.clear();
        com.lanralin.snapmobileandroid.objects.TelephonyConnectionManager.clear();
        // the API token and the stores it was read from belong to this test's app and server
        api.ApiClient.accessToken = "";
        api.ApiClient.refreshToken = "";
        com.lanralin.snapmobileandroid.utilities.SharedPreferencesUtility.encryptedPreferences = null;
        com.lanralin.snapmobileandroid.utilities.SharedPreferencesUtility.uiConfigsCache = null;
        if (com.lanralin.snapmobileandroid.utilities.VolleyUtility.requestQueue != null) {
            com.lanralin.snapmobileandroid.utilities.VolleyUtility.requestQueue.stop();
            com.lanralin.snapmobileandroid.utilities.VolleyUtility.requestQueue = null;
        }
        server.stop();
    }

    /**
     * The system ends the app's process after the user left it: every activity and service the
     * harness started is destroyed (what the app saved, files and preferences, stays). A push or
     * a broadcast may then start its component anew.
     */
    public void endProcess() {
        for (ActivityController<? extends Activity> controller : activities) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished or destroyed by the app
            }
        }
        for (Service service : services) {
            try {
                service.onDestroy();
            } catch (RuntimeException ignored) {
                // the app stopped it itself
            }
        }
        activities.clear();
        services.clear();
        shadowOf(Looper.getMainLooper()).idle();
        // static caches a new process would not have (they also hold the old test's context)
        com.lanralin.snapmobileandroid.utilities.SharedPreferencesUtility.uiConfigsCache = null;
        com.lanralin.snapmobileandroid.utilities.SharedPreferencesUtility.uiConfigsText = null;
        com.lanralin.snapmobileandroid.utilities.SharedPreferencesUtility.encryptedPreferences = null;
        org.linphone.call.CallIncomingActivity.inQueueCall = false;
        org.linphone.call.CallActivity.transferHeldCall = null;
        org.linphone.call.CallActivity.isTransferring = false;
        org.linphone.call.CallActivity.callActive = false;
        resetChat();
        resetMeetingsAndCallCenter();
        resetShell();
        resetCallHistory();
        resetLogin();
        resetVoicemailAndSettings();
    }

    /** Voicemail paging, greetings and answering rules (whose helper holds the old test's app). */
    private static void resetVoicemailAndSettings() {
        app.belneno.VoicemailHelper.nextPageStart.clear();
        app.calls.VoicemailFragment.instance = null;
        app.session.CallListCache.greetings.clear();
        app.session.CallListCache.greetingIndex = 0;
        app.belneno.AnsweringRuleHelper.instance = null;
        app.settings.SettingsScreen.instance = null;
    }

    /** Login state of the old process: session, tokens, login screen flags, request queue. */
    private static void resetLogin() {
        app.session.UserSession.instance = new app.session.UserSession();
        api.ApiClient.baseUrl = "";
        api.ApiClient.accessToken = "";
        api.ApiClient.refreshToken = "";
        com.lanralin.snapmobileandroid.login.LoginHelper.instance.version = "";
        com.lanralin.snapmobileandroid.login.LoginActivity.instance = null;
        com.lanralin.snapmobileandroid.login.LoginActivity.mfaHandler = null;
        com.lanralin.snapmobileandroid.login.LoginFragment.needsRefresh = false;
        com.lanralin.snapmobileandroid.login.LoginFragment.credentialRequestStarted = false;
        com.lanralin.snapmobileandroid.login.LoginFragment.clientId = null;
        com.lanralin.snapmobileandroid.login.LoginFragment.clientSecret = null;
        com.lanralin.snapmobileandroid.utilities.VolleyUtility.pendingRequests.clear();
        if (com.lanralin.snapmobileandroid.utilities.VolleyUtility.requestQueue != null) {
            com.lanralin.snapmobileandroid.utilities.VolleyUtility.requestQueue.stop();
            com.lanralin.snapmobileandroid.utilities.VolleyUtility.requestQueue = null;
        }
    }

    /** Call history and contact screens of the old process: filter, paging, the record shown, the form. */
    private static void resetCallHistory() {
        app.calls.CallHistoryFragment.instance = null;
        app.calls.CallHistoryFragment.selectedTab = 0;
        app.calls.CallHistoryFragment.currentTab = 1;
        app.calls.CallHistoryFragment.timesUpdated = 0;
        app.calls.CallHistoryFragment.resetPending = false;
        app.session.CallRecord.resetCallHistory();
        com.lanralin.snapmobileandroid.fragments.tabs.details.CallHistoryDetailsFragment.callRecord = null;
        com.lanralin.snapmobileandroid.fragments.tabs.details.AddContactFragment.hasChanges = false;
        com.lanralin.snapmobileandroid.objects.MessageQueue.activeAni = null;
    }

    /** The main shell of the old process: its tab bar and pager, the dialer sheet, a number waiting to be dialled. */
    private static void resetShell() {
        com.lanralin.snapmobileandroid.fragments.TabFragment.tabLayout = null;
        com.lanralin.snapmobileandroid.fragments.TabFragment.viewPager = null;
        com.lanralin.snapmobileandroid.fragments.TabFragment.menu = null;
        com.lanralin.snapmobileandroid.fragments.TabFragment.instance = null;
        com.lanralin.snapmobileandroid.fragments.DialerBottomSheetFragment.instance = null;
        com.lanralin.snapmobileandroid.fragments.DialerBottomSheetFragment.callInProgress = false;
        org.linphone.LinphoneActivity.pendingDialNumber = null;
        org.linphone.LinphoneActivity.activeCall = null;
        org.linphone.LinphoneActivity.l0 = false;
        org.linphone.LinphoneLauncherActivity.instance = null;
    }

    /** Meeting and call-center state of the old process: queue list and agent status, open screens, meeting database. */
    private static void resetMeetingsAndCallCenter() {
        app.callcenter.QueueRepository.k = null;
        com.google.gson.internal.f_2.k = null;
        callcenter.CallCenterFragment.instance = null;
        com.lanralin.snapmobileandroid.video.fragments.VideoMeetingDetailsFragment.instance = null;
        com.lanralin.snapmobileandroid.video.MeetingActivity.instance = null;
        com.lanralin.snapmobileandroid.video.persistence.VideoDatabase.instance = null;
    }

    /** Chat state of the old process: conversation list, open conversation, seen message ids, bubble socket. */
    private static void resetChat() {
        try {
            // FileProvider keeps the folders of the first process it served (each test has its own).
            java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        com.lanralin.snapmobileandroid.objects.ChatSession.sessions.clear();
        com.lanralin.snapmobileandroid.objects.ChatSession.fetching = false;
        com.lanralin.snapmobileandroid.objects.MessageQueue.activeQueue = null;
        com.lanralin.snapmobileandroid.objects.MessageQueue.messages.clear();
        com.lanralin.snapmobileandroid.utilities.services.MyFirebaseMessagingService.processedMessageIds.clear();
        com.lanralin.snapmobileandroid.fragments.tabs.ChatAndSMSFragment.instance = null;
        com.lanralin.snapmobileandroid.fragments.tabs.ChatAndSMSFragment.state = 1;
        if (app.session.UserSession.instance == null) {
            return; // the conversation screens' limits are read from the session when their classes load
        }
        com.lanralin.snapmobileandroid.fragments.tabs.details.ChatAndSMSDetailsFragment.activeFragment = null;
        com.lanralin.snapmobileandroid.fragments.tabs.details.ChatAndSMSDetailsFragment.conversationId = null;
        com.lanralin.snapmobileandroid.fragments.tabs.details.ChatAndSMSDetailsFragment.isResumed = false;
        com.lanralin.snapmobileandroid.fragments.tabs.details.ChatAndSMSDetailsFragment.needsRefresh = false;
        com.lanralin.snapmobileandroid.fragments.tabs.details.ChatAndSMSDetailsFragment.pendingMessages.clear();
        com.lanralin.snapmobileandroid.ChatAndSmsDetailsBubbleActivity.instance = null;
        com.lanralin.snapmobileandroid.ChatAndSmsDetailsBubbleActivity.sessionId = null;
        com.lanralin.snapmobileandroid.ChatAndSmsDetailsBubbleActivity.pendingMediaMessages.clear();
        io.socket.client.Socket bubbleSocket = com.lanralin.snapmobileandroid.ChatAndSmsDetailsBubbleActivity.socket;
        if (bubbleSocket != null) {
            bubbleSocket.off();
            bubbleSocket.disconnect();
            com.lanralin.snapmobileandroid.ChatAndSmsDetailsBubbleActivity.socket = null;
        }
    }

    /** Starts an activity as the launcher or a notification would, then lets the app settle. */
    public <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        activities.add(controller);
        controller.setup();
        settle();
        return controller.get();
    }

    /** Starts the app from its icon and waits for the main screen (a returning user's start). */
    public org.linphone.LinphoneActivity launchMain() {
        launch(org.linphone.LinphoneLauncherActivity.class, new Intent(Intent.ACTION_MAIN));
        if (!until(() -> current() instanceof org.linphone.LinphoneActivity, 15000)) {
            throw new AssertionError("the main screen did not open: " + current());
        }
        settle();
        return (org.linphone.LinphoneActivity) current();
    }

    /**
     * Runs the main looper and starts what the app asked the host for, until nothing more happens
     * for a short while (background threads included) or the time is up.
     */
    public void settle() {
        settle(8000);
    }

    public void settle(long maxMillis) {
        long end = System.currentTimeMillis() + maxMillis;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            boolean busy = runOnce();
            if (busy) {
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 600) {
                return;
            }
            sleep(20);
        }
    }

    /** Runs until the condition holds (or the time is up); returns whether it holds. */
    public boolean until(java.util.function.BooleanSupplier condition, long maxMillis) {
        long end = System.currentTimeMillis() + maxMillis;
        while (System.currentTimeMillis() < end) {
            runOnce();
            if (condition.getAsBoolean()) {
                return true;
            }
            sleep(20);
        }
        runOnce();
        return condition.getAsBoolean();
    }

    private boolean runOnce() {
        boolean busy = false;
        if (!shadowOf(Looper.getMainLooper()).isIdle()) {
            busy = true;
        }
        shadowOf(Looper.getMainLooper()).idle();
        ShadowApplication host = shadowOf(app());
        Intent service;
        while ((service = host.getNextStartedService()) != null) {
            startService(service);
            busy = true;
        }
        Intent next;
        while ((next = host.getNextStartedActivity()) != null) {
            startActivity(next);
            busy = true;
        }
        List<Intent> broadcasts = host.getBroadcastIntents();
        while (broadcastsSeen < broadcasts.size()) {
            deliverToManifestReceiver(broadcasts.get(broadcastsSeen++));
            busy = true;
        }
        // the host destroys an activity once it has finished
        for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
            Activity activity = controller.get();
            if (activity.isFinishing() && !activity.isDestroyed()) {
                try {
                    controller.pause().stop().destroy();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                busy = true;
            }
        }
        return busy;
    }

    /** Lets time pass on the main thread: delayed messages and animations due in that time run. */
    public void passTime(long millis) {
        for (long done = 0; done < millis; done += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            runOnce();
        }
    }

    @SuppressWarnings("unchecked")
    private void startActivity(Intent intent) {
        Class<? extends Activity> type = (Class<? extends Activity>) componentClass(intent);
        if (type == null) {
            outsideIntents.add(intent);
            return; // an outside app (dialer, browser, settings): nothing of ours to start
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        activities.add(controller);
        controller.setup();
    }

    /**
     * A broadcast sent to one of the app's manifest receivers by name (a notification action, for
     * example) reaches a new instance of it, as the host delivers it; Robolectric only delivers to
     * receivers registered at run time.
     */
    private void deliverToManifestReceiver(Intent intent) {
        Class<?> type = componentClass(intent);
        if (type == null || !BroadcastReceiver.class.isAssignableFrom(type)) {
            return;
        }
        for (ShadowApplication.Wrapper registered : shadowOf(app()).getRegisteredReceivers()) {
            if (registered.getBroadcastReceiver().getClass() == type) {
                return; // Robolectric delivers it itself
            }
        }
        try {
            ((BroadcastReceiver) type.getDeclaredConstructor().newInstance()).onReceive(app(), intent);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void startService(Intent intent) {
        Class<?> type = componentClass(intent);
        if (type == null || !Service.class.isAssignableFrom(type)) {
            return;
        }
        for (Service running : services) {
            if (running.getClass() == type) {
                running.onStartCommand(intent, 0, services.size());
                return;
            }
        }
        @SuppressWarnings("unchecked")
        Service service = Robolectric.buildService((Class<? extends Service>) type, intent).create().startCommand(0, 1).get();
        services.add(service);
    }

    private static Class<?> componentClass(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null || !app().getPackageName().equals(component.getPackageName())) {
            return null;
        }
        try {
            return Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** The newest activity that is still showing (resumed and not finishing). */
    public Activity current() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i).get();
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                return activity;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T current(Class<T> type) {
        Activity activity = current();
        return type.isInstance(activity) ? (T) activity : null;
    }

    /** The visible fragments of an activity, outermost first, by class name. */
    public static List<String> fragments(Activity activity) {
        List<String> names = new ArrayList<>();
        if (activity instanceof FragmentActivity) {
            collect(((FragmentActivity) activity).getSupportFragmentManager().getFragments(), names);
        }
        return names;
    }

    private static void collect(List<Fragment> fragments, List<String> names) {
        for (Fragment fragment : fragments) {
            if (fragment.isVisible()) {
                names.add(fragment.getClass().getName());
                collect(fragment.getChildFragmentManager().getFragments(), names);
            }
        }
    }

    /** The texts shown on the activity's window, in layout order. */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The texts shown in a view and its children, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the activity's window into a PNG (needs @GraphicsMode(NATIVE)). */
    public static File screenshot(Activity activity, File file) throws java.io.IOException {
        View root = activity.getWindow().getDecorView();
        int width = 480;
        int height = 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
