package app.listeners;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;

import app.dispatch.EventTask;
import app.session.Contact;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.objects.CallNotificationRegistry;
import com.lanralin.snapmobileandroid.utilities.SharedPreferencesUtility;

import java.io.File;
import java.util.HashMap;

import org.linphone.LinphoneActivity;
import org.linphone.call.CallIncomingActivity;
import org.linphone.core.AccountCreator;
import org.linphone.core.AccountParams;
import org.linphone.core.Address;
import org.linphone.core.Call;
import org.linphone.core.Config;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;
import org.linphone.core.Factory;
import org.linphone.core.Reason;

/**
 * The one owner of the SIP core: creates and starts it, keeps it, places calls, and shows the
 * incoming-call screen when a SIP call rings in. Created by LinphoneService, MyApp or a call push.
 */
public final class LinphoneManager {
    private static final String TAG = "LinphoneManager";
    /** Value of the "calltype.enable" preference that places calls through the phone system. */
    private static final int CALL_TYPE_PHONE_DEVICE = 1;

    private static LinphoneManager instance;

    public Core core;
    public AccountCreator accountCreator;
    /** The application context. */
    public final Context context;
    /** The screen that asked for the last call through the phone system (user agent, dialog). */
    public Context callContext;
    /** Shown while a call through the phone system is being requested; EventTask 18 dismisses it. */
    public ProgressDialog progressDialog;
    /** Set while a call of this app is connected; cleared when the last call ends. */
    private boolean callActive;
    /** Incoming SIP calls whose ringing screen this manager started: call id -> number. */
    private final HashMap<String, String> announcedCalls = new HashMap<>();

    private final CoreListenerStub callListener = new CoreListenerStub() {
        @Override
        public void onCallStateChanged(Core core, Call call, Call.State state, String message) {
            onCallState(core, call, state);
        }
    };

    private LinphoneManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Config config = Factory.instance().createConfig(configPath(this.context));
        core = Factory.instance().createCoreWithConfig(config, this.context);
        core.addListener(callListener);
        accountCreator = core.createAccountCreator(config.getString("assistant", "xmlrpc_url", null));
        // The main screen's listener, if the screen was made before the core.
        LinphoneActivity activity = LinphoneActivity.instance;
        if (activity != null && activity.coreListener != null) {
            core.addListener(activity.coreListener);
        }
    }

    /** The file the core's settings are saved in. */
    public static String configPath(Context context) {
        return new File(context.getFilesDir(), "linphonerc").getPath();
    }

    /** The manager, or null before one was created. */
    public static synchronized LinphoneManager getInstance() {
        return instance;
    }

    /** The manager if one exists (null otherwise); creates nothing. */
    public static synchronized LinphoneManager peekInstance() {
        return instance;
    }

    public static synchronized boolean isInstantiated() {
        return instance != null;
    }

    /** The core, or null before the manager was created. */
    public static synchronized Core getCore() {
        return instance == null ? null : instance.core;
    }

    /** The core, or null before the manager was created. */
    public static synchronized Core getCoreOrNull() {
        return instance == null ? null : instance.core;
    }

    /** Same as createAndStart. */
    public static void start(Context context, boolean startCore) {
        createAndStart(context, startCore);
    }

    /**
     * Creates the manager and its core if there is none yet, and starts the core when startCore
     * is set (else ensureStarted starts it later).
     */
    public static synchronized void createAndStart(Context context, boolean startCore) {
        if (instance == null) {
            instance = new LinphoneManager(context);
            Log.i(TAG, "Core created");
        }
        if (startCore) {
            instance.core.start();
        }
    }

    /**
     * Ends the manager with its owner (LinphoneService): calls end, accounts unregister, and the
     * next createAndStart makes a new core on the saved settings.
     */
    public static synchronized void destroy() {
        if (instance == null) {
            return;
        }
        instance.core.stop();
        instance.core.removeListener(instance.callListener);
        instance = null;
        Log.i(TAG, "Core destroyed");
    }

    /** Starts the core if it is not running. Throws IllegalStateException before the manager exists. */
    public static synchronized void ensureStarted() {
        if (instance == null) {
            throw new IllegalStateException("LinphoneManager hasn't yet been created");
        }
        instance.core.start();
    }

    /**
     * Whether the default account has to be brought online to receive calls: it has register
     * turned off, or it is not registered.
     */
    public static boolean shouldGoOnline() {
        Core core = getCoreOrNull();
        if (core == null || core.getDefaultAccount() == null) {
            return false;
        }
        return !core.getDefaultAccount().getParams().isRegisterEnabled() || core.getDefaultAccount().getState() != org.linphone.core.RegistrationState.Ok;
    }

    /** Whether this manager already put up the ringing screen for the call (by call id, or by number without one). */
    public static boolean hasTelephonyConnection(String number, String callId) {
        LinphoneManager manager = getInstance();
        if (manager == null) {
            return false;
        }
        synchronized (manager.announcedCalls) {
            if (callId != null) {
                return manager.announcedCalls.containsKey(callId);
            }
            return number != null && manager.announcedCalls.containsValue(number);
        }
    }

    /** Refuses a ringing call (Reason.Declined); a call that is not ringing is hung up. */
    public static void declineCall(Call call) {
        if (call == null) {
            return;
        }
        Call.State state = call.getState();
        if (state == Call.State.IncomingReceived || state == Call.State.IncomingEarlyMedia) {
            call.decline(Reason.Declined);
        } else {
            call.terminate();
        }
    }

    /** Makes sure the core runs, the network is marked reachable and the default account registers. */
    public void goOnline() {
        core.start();
        core.setNetworkReachable(true);
        if (core.getDefaultAccount() != null) {
            AccountParams params = core.getDefaultAccount().getParams().clone();
            if (!params.isRegisterEnabled()) {
                params.setRegisterEnabled(true);
                core.getDefaultAccount().setParams(params);
            } else {
                core.refreshRegisters();
            }
        }
        core.iterate();
    }

    public void setCallActive(boolean active) {
        callActive = active;
    }

    public boolean isCallActive() {
        return callActive;
    }

    /**
     * Calls a number or SIP address. When fromMainScreen is set (not from inside a call) and the
     * "calltype.enable" preference chooses the phone system, the call is requested from the
     * backend (EventTask 18) instead; otherwise it is placed on the SIP core. Returns the SIP call,
     * or null when none was placed.
     */
    public Call startCall(String to, String displayName, boolean fromMainScreen) {
        if (to == null || to.trim().isEmpty()) {
            return null;
        }
        if (fromMainScreen && LinphoneActivity.instance != null
                && SharedPreferencesUtility.getIntSafe(PreferenceManager.getDefaultSharedPreferences(context), "calltype.enable") == CALL_TYPE_PHONE_DEVICE) {
            startPhoneSystemCall(LinphoneActivity.instance, to);
            return null;
        }
        Address address = core.interpretUrl(to);
        if (address == null) {
            Log.w(TAG, "Cannot call " + to + ": not a SIP address and no account domain");
            return null;
        }
        if (displayName != null && !displayName.isEmpty()) {
            address.setDisplayName(displayName);
        }
        return startCall(address);
    }

    /** Places a SIP call to the address; null when the core could not. */
    public Call startCall(Address address) {
        if (address == null) {
            return null;
        }
        Call call = core.inviteAddress(address);
        if (call == null) {
            Log.w(TAG, "Call to " + address.asStringUriOnly() + " not placed");
        }
        return call;
    }

    /** Asks the backend to connect this user to the number (EventTask 18 on its own thread). */
    private void startPhoneSystemCall(Activity activity, String number) {
        callContext = activity;
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.click_to_call_progress));
        progressDialog.setCancelable(false);
        progressDialog.show();
        new Thread(new EventTask(this, 18, number), "ClickToCall").start();
    }

    private void onCallState(Core core, Call call, Call.State state) {
        if (state == Call.State.IncomingReceived) {
            showIncomingCall(call);
        } else if (state == Call.State.Connected || state == Call.State.StreamsRunning) {
            callActive = true;
        } else if (state == Call.State.End || state == Call.State.Error || state == Call.State.Released) {
            synchronized (announcedCalls) {
                announcedCalls.remove(call.getCallLog().getCallId());
            }
            if (state == Call.State.Released && core.getCallsNb() == 0) {
                callActive = false;
            }
        }
    }

    /**
     * Starts the ringing screen for a SIP call that rings in, unless that screen is already up or
     * a call push already put up a notification for this call id.
     */
    private void showIncomingCall(Call call) {
        String callId = call.getCallLog().getCallId();
        String number = Contact.numberFromAddress(call.getRemoteAddress().asStringUriOnly());
        if (CallIncomingActivity.isActive() || CallNotificationRegistry.callIdsByNumber.containsValue(callId)) {
            return;
        }
        synchronized (announcedCalls) {
            announcedCalls.put(callId, number);
        }
        Intent intent = new Intent(context, CallIncomingActivity.class);
        intent.putExtra("action", "ring");
        intent.putExtra("number", number);
        intent.putExtra("callername", call.getRemoteAddress().getDisplayName());
        intent.putExtra("callId", callId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
