package org.linphone;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.material.snackbar.Snackbar;
import com.lanralin.snapmobileandroid.fragments.TabFragment;
import com.lanralin.snapmobileandroid.fragments.tabs.ChatAndSMSFragment;
import com.lanralin.snapmobileandroid.fragments.tabs.details.ChatAndSMSDetailsFragment;
import com.lanralin.snapmobileandroid.objects.CallWatcher;
import com.lanralin.snapmobileandroid.objects.ChatMessage;
import com.lanralin.snapmobileandroid.objects.ChatSession;
import com.lanralin.snapmobileandroid.utilities.SharedPreferencesUtility;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;
import com.lanralin.snapmobileandroid.utilities.services.MyFirebaseMessagingService;

import app.dialogs.BaseActivity;
import app.listeners.ActionClickListener;
import app.listeners.CoreStateListener;
import app.listeners.LinphoneManager;
import app.listeners.LinphoneSocketListener;
import app.session.ContactCallEntry;
import app.session.PhoneNumber;
import app.session.UserSession;
import app.viewmodel.DualLiveDataViewModel;
import chatlist.ChatAndSmsListener;
import io.socket.client.Socket;
import logging.Logger2;
import viewmodels.CallCenterViewModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.linphone.core.Account;
import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.RegistrationState;

/**
 * The main shell: toolbar, the tabs (TabFragment as the start destination of the navigation
 * graph), navigation to the detail screens, the dialer sheet, the SIP core listener and the chat
 * node socket. Started by the launcher and the login with the extras of
 * LinphoneLauncherActivity.createStartBundle.
 */
public class LinphoneActivity extends BaseActivity implements ChatAndSmsListener {
    public static final String TAG = "LinphoneActivity";

    /** One pool serves every executor name the project uses. */
    private static final ExecutorService POOL = Executors.newCachedThreadPool();
    public static final ExecutorService t0 = POOL;
    public static final ExecutorService u0 = POOL;
    public static final ExecutorService executor = POOL;
    public static final ExecutorService backgroundExecutor = POOL;
    public static final ExecutorService chatExecutor = POOL;
    public static final ExecutorService sharedExecutor = POOL;

    /** The shell created last; cleared when it is destroyed. */
    public static LinphoneActivity instance;
    public static Context appContext;
    /** The call the dialer offers to transfer; null while no call is up. */
    public static Call activeCall;
    /** A number to dial once the dialer sheet opens (tel: links, "NumberToDial"). */
    public static String pendingDialNumber;
    /** True while the dialer sheet is showing. */
    public static boolean l0;
    public static String mobileNumber;
    public static String phoneNumber;
    /** The SIP user of the registered account, without domain. */
    public static String currentSipUser;
    /** Last presence JSON per aor user, from the node socket. */
    public static final HashMap<String, JSONObject> presenceCache = new HashMap<>();
    public static boolean incomingCallStarted;
    public static boolean messagesPreloaded;

    private static boolean resumed;

    public boolean inForeground;
    public boolean suppressAutoDial;
    public boolean isGroupChat;
    public boolean newChatOpen;
    /** True while the conversation items are in the toolbar menu. */
    public boolean menuReady;
    public Toolbar toolbar;
    /** The same toolbar; some screens reach it under this name. */
    public Toolbar B;
    /** Told when a call ends (set by the call history screen while it shows). */
    public CallWatcher P;
    /** Registration state icon in the toolbar; a tap refreshes the registers. */
    public ImageView L;
    /** Handler and task that show the registration state when the shell starts or resumes (the core listener updates it on changes). */
    public Handler Q;
    public Runnable R;
    /** Set while a registration failure should be reported once. */
    public boolean n = true;
    public Handler handler;
    public Runnable delayedLogout;
    /** Menu item handler of the screen shown (voicemail, ...). */
    public Object fragmentCallback;
    /** Call-center screen listener for node updates. */
    public Object nodeUpdateListener;
    /** Run when the shell resumes (chat list). */
    public Object resumeAction;
    public Dialog activeDialog;
    public Dialog noticeDialog;
    public Dialog pendingDialog;
    public Dialog promptDialog;
    public SharedPreferences preferences;
    /** The chat node socket. */
    public Socket sessionState;
    public CallCenterViewModel callCenterState;
    public DualLiveDataViewModel dualViewModel;
    /** Media message received on the socket, waiting to be shown. */
    public ChatMessage pendingMedia;
    /** The number a compose screen was opened for. */
    public String composeNumber;
    public CoreStateListener coreListener;
    private Menu optionsMenu;

    public static boolean isInstanciated() {
        return instance != null;
    }

    public static boolean isInstantiated() {
        return instance != null;
    }

    public static boolean isRunning() {
        return instance != null;
    }

    /** True while the shell is the resumed activity. */
    public static boolean isActive() {
        return instance != null && resumed;
    }

    public static boolean isInForeground() {
        return instance != null && instance.inForeground;
    }

    /** True when the default account of the core is registered. */
    public static boolean isRegistered() {
        Core core = LinphoneManager.getCoreOrNull();
        if (core == null || core.getDefaultAccount() == null) {
            return false;
        }
        return core.getDefaultAccount().getState() == RegistrationState.Ok;
    }

    /** Tells the user a voicemail arrived from the named caller at the given time (ms). */
    public static void s(LinphoneActivity activity, String callerName, long timeMs) {
        if (activity == null) {
            return;
        }
        String when = android.text.format.DateFormat.getTimeFormat(activity).format(new java.util.Date(timeMs));
        String text = activity.getString(com.lanralin.snapmobileandroid.R.string.new_voicemail_from, callerName, when);
        activity.runOnUiThread(() -> activity.showMessage(Snackbar.LENGTH_LONG, text));
    }

    /**
     * A chat or SMS message came in on the node socket. Messages of the conversation that is open
     * are already on screen; any other raises the chat or SMS notification.
     */
    public static void handleSocketMessage(LinphoneActivity activity, JSONObject json) {
        try {
            String sessionId = json.optString("session_id", null);
            if (sessionId == null) {
                return;
            }
            String fromUid = json.optString("from_uid", "");
            if (fromUid.equals(UserSession.getUserAtDomain()) || fromUid.equals(UserSession.getUser())) {
                return;
            }
            if (sessionId.equals(ChatAndSMSDetailsFragment.conversationId) && ChatAndSMSDetailsFragment.isResumed) {
                return;
            }
            HashMap<String, String> data = new HashMap<>();
            String[] keys = {"session_id", "timestamp", "id", "from_uid", "type", "text", "session_name",
                    "remote_names", "media_type", "from_num", "media_link", "participants", "dialed", "smsani"};
            for (String key : keys) {
                if (json.has(key)) {
                    data.put(key, json.getString(key));
                }
            }
            String type = json.optString("type", "");
            if (type.equals("chat") || type.equals("chat-media")) {
                MyFirebaseMessagingService.handleChatMessage(activity, data, true);
            } else if (type.equals("sms") || type.equals("mms")) {
                MyFirebaseMessagingService.handleSmsMessage(activity, data, true);
            }
        } catch (Exception e) {
            Logger2.logError(TAG, "handleSocketMessage: " + e.getMessage());
        }
    }

    /** A media message came in on the socket: the open conversation reloads, else it is kept. */
    public static void showMedia(LinphoneActivity activity, ChatMessage message) {
        if (activity == null || message == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            if (message.sessionId != null && message.sessionId.equals(ChatAndSMSDetailsFragment.conversationId)) {
                ChatAndSMSDetailsFragment.refreshMessages(true);
                activity.pendingMedia = null;
            }
        });
    }

    /** Marks the server contacts of the user as available or not for chat. */
    public static void updateAvailability(LinphoneActivity activity, String user, boolean available) {
        for (Object entry : new ArrayList<>(ContactCallEntry.callEntries)) {
            ContactCallEntry contact = (ContactCallEntry) entry;
            if (user != null && (user.equals(contact.user) || user.equals(contact.user + "@" + UserSession.getDomain()))) {
                contact.available = available;
            }
        }
    }

    /** Stores the presence ("open", "inuse", ...) on the server contacts of the user. */
    public static void updatePresence(LinphoneActivity activity, String aorUser, String presence) {
        for (Object entry : new ArrayList<>(ContactCallEntry.callEntries)) {
            ContactCallEntry contact = (ContactCallEntry) entry;
            if (aorUser != null && aorUser.equals(contact.user)) {
                contact.setPresence(presence);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        appContext = getApplicationContext();
        setContentView(com.lanralin.snapmobileandroid.R.layout.activity_linphone);
        preferences = getSharedPreferences(getString(com.lanralin.snapmobileandroid.R.string.preferences_file), Context.MODE_PRIVATE);
        toolbar = findViewById(com.lanralin.snapmobileandroid.R.id.toolbar);
        B = toolbar;
        setSupportActionBar(toolbar);
        L = findViewById(com.lanralin.snapmobileandroid.R.id.registration_status);
        if (L != null) {
            L.setOnClickListener(new ActionClickListener(this, 0));
        }
        View fab = findViewById(com.lanralin.snapmobileandroid.R.id.dial_fab);
        if (fab != null) {
            fab.setOnClickListener(new ActionClickListener(this, 2));
        }
        handler = new Handler(Looper.getMainLooper());
        dualViewModel = new ViewModelProvider(this).get(DualLiveDataViewModel.class);
        if (UserSession.isCallCenterEnabled(this)) {
            callCenterState = new ViewModelProvider(this).get(CallCenterViewModel.class);
        }
        mobileNumber = SharedPreferencesUtility.getStringSafe(preferences, "mobile number", mobileNumber);
        if (UserSession.instance != null) {
            currentSipUser = UserSession.instance.sipAddress;
        }

        coreListener = new CoreStateListener(this);
        Core core = LinphoneManager.getCoreOrNull();
        if (core != null) {
            core.addListener(coreListener);
        }
        Q = new Handler(Looper.getMainLooper());
        R = () -> z0(!isRegistered());
        Q.post(R);

        getNavController().addOnDestinationChangedListener((controller, destination, arguments) -> {
            refreshNavigation();
            // The dial button would cover the conversation's send button.
            View dialFab = findViewById(com.lanralin.snapmobileandroid.R.id.dial_fab);
            if (dialFab != null) {
                dialFab.setVisibility(destination.getId() == com.lanralin.snapmobileandroid.R.id.composeFragment ? View.GONE : View.VISIBLE);
            }
            if (destination.getId() == com.lanralin.snapmobileandroid.R.id.dialer_fragment) {
                l0 = true;
            } else {
                l0 = false;
            }
        });
        connectSocket();
        // The chat tab's page is made off screen (it loads its list only once shown): its
        // conversations are loaded then, so the tab's badge counts the unread ones from the start.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager manager, Fragment fragment, View view, Bundle state) {
                if (fragment instanceof ChatAndSMSFragment) {
                    ChatSession.fetchChatHistory(LinphoneActivity.this);
                }
            }
        }, true);
        // The meetings tab shows and joins with the user's host profile on the video service.
        if (UserSession.isIotumVideoEnabled(this)) {
            app.meetings.ui.MeetingListRequest.loadProfile(this);
        }
        if (savedInstanceState == null) {
            handleStartExtras(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleStartExtras(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        instance = this;
        resumed = true;
        inForeground = true;
        LinphoneService.setWindowFocused(true);
        Core core = LinphoneManager.getCoreOrNull();
        if (core != null && coreListener != null) {
            core.removeListener(coreListener);
            core.addListener(coreListener);
            activeCall = core.getCallsNb() > 0 ? core.getCurrentCall() : null;
        }
        if (sessionState != null && !sessionState.connected()) {
            sessionState.connect();
        }
        if (Q != null && R != null) {
            Q.post(R);
        }
        Object action = resumeAction;
        if (action instanceof Runnable) {
            ((Runnable) action).run();
        }
    }

    @Override
    protected void onPause() {
        resumed = false;
        inForeground = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Core core = LinphoneManager.getCoreOrNull();
        if (core != null && coreListener != null) {
            core.removeListener(coreListener);
        }
        if (Q != null && R != null) {
            Q.removeCallbacks(R);
        }
        if (sessionState != null) {
            sessionState.disconnect();
            sessionState.off();
        }
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * Reads the start extras: "NumberToDial" opens the dialer with that number,
     * "starting_screen" = "chat_tab" opens the conversation of "session_id", = "call_history"
     * shows the call history tab; "display_chat_from_call" opens a conversation with a number.
     */
    public final void handleStartExtras(Intent intent) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null) {
            return;
        }
        String number = extras.getString("NumberToDial");
        if (number != null && number.length() > 0) {
            pendingDialNumber = number;
            J();
        }
        String fromCall = extras.getString("display_chat_from_call");
        if (fromCall != null) {
            openConversation(fromCall, null, null, false);
        }
        String screen = extras.getString("starting_screen");
        if ("chat_tab".equals(screen)) {
            String sessionId = extras.getString("session_id");
            Bundle args = new Bundle();
            args.putString("id", sessionId);
            args.putString("number", extras.getString("number"));
            args.putString("participants", extras.getString("participants"));
            args.putString("session_name", extras.getString("session_name"));
            args.putString("smsani", extras.getString("smsani"));
            args.putBoolean("is_sms", extras.getString("smsani") != null && extras.getString("smsani").length() > 0);
            ChatSession session = sessionId == null ? null : ChatSession.findSession(sessionId);
            if (session != null) {
                args.putString("muted", session.muted);
            }
            if (sessionId != null) {
                getNavController().navigate(com.lanralin.snapmobileandroid.R.id.composeFragment, args);
            } else {
                navigateTo(-1, "chat_tab");
            }
        } else if ("call_history".equals(screen)) {
            navigateTo(-1, "call_history");
        }
    }

    // ---- navigation ----

    public final NavController getNavController() {
        Fragment host = getSupportFragmentManager().findFragmentById(com.lanralin.snapmobileandroid.R.id.nav_host_fragment);
        return NavHostFragment.findNavController(host);
    }

    public final NavController getNavigator() {
        return getNavController();
    }

    public final NavController getScreenStack() {
        return getNavController();
    }

    /** The navigation controller, for code that goes up a screen or opens one. */
    public final NavController Q() {
        return getNavController();
    }

    /** The fragment the navigation host shows now. */
    public final Fragment getCurrentFragment() {
        Fragment host = getSupportFragmentManager().findFragmentById(com.lanralin.snapmobileandroid.R.id.nav_host_fragment);
        if (host == null) {
            return null;
        }
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /**
     * Shows a screen: with an id, that destination; with -1, the screen named ("chat_tab",
     * "call_history", "voicemail", "contacts", "dialer", ...): a tab of the start screen or a
     * participants screen of the open conversation.
     */
    public final void navigateTo(int destinationId, String screen) {
        NavController controller = getNavController();
        if (destinationId != -1) {
            controller.navigate(destinationId);
            return;
        }
        if (screen == null) {
            return;
        }
        switch (screen) {
            case "add_participant":
            case "view_participants": {
                Bundle args = new Bundle();
                args.putString("navigate_to", screen);
                args.putString("id", ChatAndSMSDetailsFragment.conversationId);
                args.putStringArrayList("participants", ChatAndSMSDetailsFragment.participants);
                controller.navigate(screen.equals("add_participant") ? com.lanralin.snapmobileandroid.R.id.add_participant_fragment : com.lanralin.snapmobileandroid.R.id.view_participants_fragment, args);
                return;
            }
            case "dialer":
                J();
                return;
            default:
                break;
        }
        controller.popBackStack(com.lanralin.snapmobileandroid.R.id.tab_fragment, false);
        int page;
        switch (screen) {
            case "chat_tab":
            case "chat":
                page = TabFragment.chatPage;
                break;
            case "call_history":
                page = TabFragment.callHistoryPage;
                break;
            case "voicemail":
                page = TabFragment.voicemailPage;
                break;
            case "contacts":
                page = TabFragment.contactsPage;
                break;
            case "call_center":
                page = TabFragment.callCenterPage;
                break;
            default:
                page = -1;
                break;
        }
        showTab(page);
    }

    /** Selects a tab of the start screen by its position (TabFragment's page fields). */
    public final void showTab(int position) {
        if (position < 0) {
            return;
        }
        if (TabFragment.viewPager != null) {
            TabFragment.viewPager.setCurrentItem(position, false);
        }
        TabFragment fragment = TabFragment.getInstance();
        if (fragment != null && TabFragment.tabLayout != null && TabFragment.tabLayout.getTabAt(position) != null) {
            fragment.selectTab(position);
        } else {
            handler.post(() -> {
                TabFragment tabs = TabFragment.getInstance();
                if (tabs != null && TabFragment.tabLayout != null && TabFragment.tabLayout.getTabAt(position) != null) {
                    tabs.selectTab(position);
                }
            });
        }
    }

    /** Opens the conversation with a number (or the given participants), as the chat list does. */
    public final void openConversation(String number, ArrayList participants, String sessionId) {
        openConversation(number, participants, sessionId, false);
    }

    public final void openConversation(String number, ArrayList participants, String sessionId, boolean isSms) {
        Bundle args = new Bundle();
        String id = sessionId;
        if (id == null && number != null) {
            id = ChatSession.getSessionIdForNumber(number);
        }
        args.putString("id", id);
        args.putString("number", number);
        // A one-to-one conversation has no "participants" argument (the conversation screen reads none as one-to-one).
        if (participants != null && !participants.isEmpty()) {
            args.putString("participants", TextUtils.join(",", participants));
        }
        args.putBoolean("is_sms", isSms);
        ChatSession session = id == null ? null : ChatSession.findSession(id);
        if (session != null) {
            args.putString("muted", session.muted);
            args.putString("session_name", session.sessionName);
            args.putString("smsani", session.smsNumber);
        } else if (isSms && participants != null && !participants.isEmpty()) {
            // A new SMS group (new-chat picker) sends from the saved SMS number, which the
            // conversation looks for among its participants.
            int saved = SharedPreferencesUtility.getIntSafe(getSharedPreferences(getString(2131952933), 0), "Saved SMS Number");
            args.putString("participants", TextUtils.join(",", participants) + "," + PhoneNumber.numbers.get(saved).number);
        }
        composeNumber = number;
        getNavController().navigate(com.lanralin.snapmobileandroid.R.id.composeFragment, args);
    }

    /** Same as openConversation (contact details "message" action). */
    public final void p0(String number, ArrayList participants, String sessionId, boolean isSms) {
        openConversation(number, participants, sessionId, isSms);
    }

    @Override
    public void onChatSelected(ChatSession session) {
        Bundle args = new Bundle();
        args.putString("id", session.id);
        args.putString("number", session.number);
        args.putString("muted", session.muted);
        args.putString("smsani", session.smsNumber);
        args.putBoolean("is_sms", session.smsNumber != null && session.smsNumber.length() > 0);
        if (session.participants != null && !session.participants.isEmpty()) {
            args.putString("participants", TextUtils.join(",", session.participants));
        }
        args.putString("session_name", session.sessionName);
        getNavController().navigate(com.lanralin.snapmobileandroid.R.id.composeFragment, args);
    }

    // ---- dialer and calls ----

    /** Opens the dialer sheet. */
    public final void J() {
        NavController controller = getNavController();
        NavDestination current = controller.getCurrentDestination();
        if (current != null && current.getId() == com.lanralin.snapmobileandroid.R.id.dialer_fragment) {
            return;
        }
        controller.navigate(com.lanralin.snapmobileandroid.R.id.dialer_fragment);
    }

    /** Closes the dialer sheet. */
    public final void x0() {
        NavController controller = getNavController();
        NavDestination current = controller.getCurrentDestination();
        if (current != null && current.getId() == com.lanralin.snapmobileandroid.R.id.dialer_fragment) {
            controller.popBackStack();
        }
        l0 = false;
    }

    /** Places a call to the number. */
    public final void startCall(String number) {
        if (number == null || number.length() == 0) {
            return;
        }
        LinphoneManager.getInstance().startCall(number, number, true);
    }

    /** Dials the number of a call history row. */
    public final void j0(String number) {
        startCall(number);
    }

    /** A call ended: the call controls of the shell follow the core. */
    public final void h0() {
        Core core = LinphoneManager.getCoreOrNull();
        activeCall = (core != null && core.getCallsNb() > 0) ? core.getCurrentCall() : null;
        refreshMenu();
    }

    /** An incoming call was declined from its notification. */
    public final void u0() {
        h0();
    }

    /** Shows the registration state in the toolbar icon. */
    public final void z0(boolean failed) {
        if (L == null) {
            return;
        }
        L.setImageResource(failed ? com.lanralin.snapmobileandroid.R.drawable.reg_icon_failed : com.lanralin.snapmobileandroid.R.drawable.reg_icon);
        L.setContentDescription(getString(failed ? com.lanralin.snapmobileandroid.R.string.registration_failed : com.lanralin.snapmobileandroid.R.string.registration_ok));
    }

    /** The server refused the scope of the token: sign in again with the stored login. */
    public final void v0() {
        runOnUiThread(() -> VolleyUtility.refreshLogin(this));
    }

    // ---- toolbar ----

    /** Shows a snackbar; length is a Snackbar length (-1 short, 0 long, -2 until dismissed). */
    public final void showMessage(int length, String text) {
        runOnUiThread(() -> {
            View anchor = findViewById(com.lanralin.snapmobileandroid.R.id.main_coordinator);
            if (anchor == null || text == null) {
                return;
            }
            Snackbar.make(anchor, text, length).show();
        });
    }

    public final void s0(int length, String text) {
        showMessage(length, text);
    }

    public final void setToolbarTitle(String title) {
        if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }

    public final void setToolbarSubtitle(String subtitle) {
        if (toolbar != null) {
            toolbar.setSubtitle(subtitle);
        }
    }

    public final void setActionBarTitle(String title) {
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setTitle(title);
        }
    }

    /** Title of a detail screen opened from a tab (meeting details). */
    public final void m0(String title) {
        setToolbarTitle(title);
    }

    /** A detail screen: back arrow, no filter spinner, no agent chip. */
    public final void o0() {
        prepareDetailsView();
    }

    /** A screen with a toolbar of its own: the shell's toolbar hides. */
    public final void Y() {
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.hide();
        }
    }

    /** Brings the shell's toolbar back after Y(). */
    public final void t0() {
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.show();
        }
    }

    /** The toolbar as the tabs show it: no subtitle, no conversation items. */
    public final void refreshToolbar() {
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.show();
        }
        if (toolbar != null) {
            toolbar.setSubtitle(null);
        }
        menuReady = false;
        refreshNavigation();
        invalidateOptionsMenu();
    }

    public final void updateToolbar() {
        refreshToolbar();
    }

    public final void refreshMenu() {
        invalidateOptionsMenu();
    }

    public final void W() {
        invalidateOptionsMenu();
    }

    public final void updateUi() {
        invalidateOptionsMenu();
    }

    public final void refreshActionButtons() {
        invalidateOptionsMenu();
    }

    /** Back arrow on any screen but the tabs. */
    public final void refreshNavigation() {
        if (toolbar == null) {
            return;
        }
        NavDestination current = getNavController().getCurrentDestination();
        boolean top = current == null || current.getId() == com.lanralin.snapmobileandroid.R.id.tab_fragment;
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(!top);
            // A tab with a filter spinner hides the title; a detail screen shows its own.
            if (!top) {
                bar.setDisplayShowTitleEnabled(true);
            }
        }
        if (top) {
            toolbar.setNavigationOnClickListener(null);
            if (bar != null) {
                bar.setTitle(com.lanralin.snapmobileandroid.R.string.app_name);
            }
        } else {
            toolbar.setNavigationOnClickListener(new ActionClickListener(this, 4));
        }
    }

    public final void resetNavigation() {
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
            // The back arrow again, should a screen left behind have cleared the navigation icon.
            bar.setHomeAsUpIndicator(null);
        }
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(new ActionClickListener(this, 4));
        }
    }

    public final void updateNavigation() {
        resetNavigation();
    }

    public final void enterDetailMode() {
        prepareDetailsView();
    }

    public final void prepareDetailsView() {
        View spinner = findViewById(com.lanralin.snapmobileandroid.R.id.toolbarSpinner);
        if (spinner != null) {
            spinner.setVisibility(View.GONE);
        }
        hideAgentStatusChip();
        resetNavigation();
    }

    public final void showToolbarSpinner() {
        View spinner = findViewById(com.lanralin.snapmobileandroid.R.id.toolbarSpinner);
        if (spinner != null) {
            spinner.setVisibility(View.VISIBLE);
        }
    }

    /** The filter spinner of the call history tab shows. */
    public final void e0() {
        showToolbarSpinner();
    }

    public final void hideAgentStatusChip() {
        View chip = findViewById(com.lanralin.snapmobileandroid.R.id.agent_chip);
        if (chip != null) {
            chip.setVisibility(View.GONE);
        }
    }

    public final void hideMenuItems() {
        if (toolbar == null) {
            return;
        }
        Menu menu = toolbar.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(false);
        }
    }

    /** Conversation items of a one-to-one chat. */
    public final void showChatMenu() {
        isGroupChat = false;
        inflateConversationMenu(com.lanralin.snapmobileandroid.R.menu.shell_chat_menu);
    }

    /** Conversation items of a group chat. */
    public final void showGroupMenu() {
        isGroupChat = true;
        inflateConversationMenu(com.lanralin.snapmobileandroid.R.menu.shell_group_chat_menu);
    }

    private void inflateConversationMenu(int menuRes) {
        if (toolbar == null) {
            return;
        }
        toolbar.getMenu().clear();
        toolbar.inflateMenu(menuRes);
        menuReady = true;
    }

    /** Mute item title follows the conversation; the "delete" item is only for groups. */
    public final void setConversationInfo(String fromUid, boolean notificationsEnabled, boolean group) {
        if (toolbar == null) {
            return;
        }
        MenuItem mute = toolbar.getMenu().findItem(com.lanralin.snapmobileandroid.R.id.chat_mute);
        if (mute != null) {
            mute.setTitle(getString(notificationsEnabled ? com.lanralin.snapmobileandroid.R.string.mute_conversation : com.lanralin.snapmobileandroid.R.string.unmute_conversation));
        }
    }

    public final void setContactMenuVisible(boolean hasContact) {
        if (toolbar == null) {
            return;
        }
        MenuItem item = toolbar.getMenu().findItem(com.lanralin.snapmobileandroid.R.id.chat_add_contact);
        if (item != null) {
            item.setVisible(!hasContact);
        }
    }

    public final void setCallOptionsVisible(boolean visible) {
        if (toolbar == null) {
            return;
        }
        MenuItem item = toolbar.getMenu().findItem(com.lanralin.snapmobileandroid.R.id.chat_call);
        if (item != null) {
            item.setVisible(visible);
        }
    }

    /**
     * The toolbar has one filter spinner; screens look it up as toolbarSpinner, spinner_filter or
     * action_bar_spinner.
     */
    @Override
    public <T extends View> T findViewById(int id) {
        if (id != View.NO_ID && id != com.lanralin.snapmobileandroid.R.id.toolbarSpinner) {
            try {
                String name = getResources().getResourceEntryName(id);
                if ("spinner_filter".equals(name) || "action_bar_spinner".equals(name)) {
                    id = com.lanralin.snapmobileandroid.R.id.toolbarSpinner;
                }
            } catch (android.content.res.Resources.NotFoundException e) {
                // an id made at run time: looked up as it is
            }
        }
        return super.findViewById(id);
    }

    public final boolean isTablet() {
        return getResources().getBoolean(com.lanralin.snapmobileandroid.R.bool.isTablet);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // An open conversation keeps its items (showChatMenu/showGroupMenu) when the menu is rebuilt.
        if (menuReady && getCurrentFragment() instanceof ChatAndSMSDetailsFragment) {
            getMenuInflater().inflate(isGroupChat ? com.lanralin.snapmobileandroid.R.menu.shell_group_chat_menu
                    : com.lanralin.snapmobileandroid.R.menu.shell_chat_menu, menu);
            return true;
        }
        getMenuInflater().inflate(com.lanralin.snapmobileandroid.R.menu.shell_menu, menu);
        optionsMenu = menu;
        TabFragment.menu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Object callback = fragmentCallback;
        if (callback instanceof Toolbar.OnMenuItemClickListener && ((Toolbar.OnMenuItemClickListener) callback).onMenuItemClick(item)) {
            return true;
        }
        if (callback instanceof MenuItem.OnMenuItemClickListener && ((MenuItem.OnMenuItemClickListener) callback).onMenuItemClick(item)) {
            return true;
        }
        // The open conversation's items (mute, rename, delete or leave, participants).
        if (getCurrentFragment() instanceof ChatAndSMSDetailsFragment
                && new com.google.gson.internal.f_2(2, getCurrentFragment()).onMenuItemClick(item)) {
            return true;
        }
        int id = item.getItemId();
        if (id == android.R.id.home) {
            new ActionClickListener(this, 4).onClick(toolbar);
            return true;
        } else if (id == com.lanralin.snapmobileandroid.R.id.menu_edit_profile) {
            new ActionClickListener(this, 3).onClick(toolbar);
            return true;
        } else if (id == com.lanralin.snapmobileandroid.R.id.chat_participants && getCurrentFragment() instanceof ChatAndSMSDetailsFragment) {
            // The open group conversation's participants.
            ((ChatAndSMSDetailsFragment) getCurrentFragment()).navigateAddParticipants(com.lanralin.snapmobileandroid.R.id.view_participants_fragment);
            return true;
        } else if (id == com.lanralin.snapmobileandroid.R.id.menu_settings) {
            getNavController().navigate(com.lanralin.snapmobileandroid.R.id.settings_fragment);
            return true;
        } else if (id == com.lanralin.snapmobileandroid.R.id.menu_logout) {
            confirmLogout();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Asks before signing out; the sign-out itself is the logout action of the snackbar listener. */
    public final void confirmLogout() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(com.lanralin.snapmobileandroid.R.string.logout_title)
                .setMessage(com.lanralin.snapmobileandroid.R.string.logout_message)
                .setNegativeButton(com.lanralin.snapmobileandroid.R.string.cancel, null)
                .setPositiveButton(com.lanralin.snapmobileandroid.R.string.logout_title, null)
                .create();
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setOnClickListener(new app.snackbar.ActionClickListener(this, 7, dialog)));
        promptDialog = dialog;
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        NavController controller = getNavController();
        NavDestination current = controller.getCurrentDestination();
        if (current != null && current.getId() != com.lanralin.snapmobileandroid.R.id.tab_fragment && controller.navigateUp()) {
            return;
        }
        super.onBackPressed();
    }

    // ---- chat node socket ----

    /** Connects the node socket of the session, when the server gave one. */
    public final void connectSocket() {
        UserSession session = UserSession.instance;
        if (session == null) {
            return;
        }
        String url = session.nodeSocketUrl;
        if (url == null || url.length() == 0) {
            url = session.nodeUrl;
        }
        if (url == null || url.length() == 0) {
            return;
        }
        try {
            Socket socket = Logger2.createSessionState();
            String[] events = {"vmail-new", "callqueue-update", Socket.EVENT_CONNECT, Socket.EVENT_DISCONNECT,
                    Socket.EVENT_CONNECT_ERROR, "uc-mesg", "contacts-domain", "agents-update", "queues-update",
                    "chatavailable", "presence"};
            for (int i = 0; i < events.length; i++) {
                socket.on(events[i], new LinphoneSocketListener(this, i));
            }
            sessionState = socket;
            socket.connect();
        } catch (Exception e) {
            Logger2.logError(TAG, "socket: " + e.getMessage());
        }
    }
}
