package org.linphone;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import app.dialogs.ServiceHolder;
import app.listeners.InactivityChecker;
import app.listeners.LinphoneManager;

import com.lanralin.snapmobileandroid.MyApp;

import org.linphone.core.AccountParams;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;
import org.linphone.core.ProxyConfig;
import org.linphone.core.RegistrationState;

/**
 * The Service that keeps the SIP core running while the app is alive: it creates and starts the
 * core (through LinphoneManager) and ends it when it is destroyed, follows its registration,
 * watches the network and tells the core when the app has gone to the background.
 */
public final class LinphoneService extends Service {
    private static final String TAG = "LinphoneService";

    public static volatile LinphoneService instance;
    /** True from onCreate to onDestroy. */
    private static volatile boolean running;
    /** True while the app has a screen in use (the same flag under both names). */
    public static volatile boolean applicationInForeground;
    public static volatile boolean inForeground;
    /** True while the default account is registered. */
    public static volatile boolean registered;
    private static volatile boolean windowFocused;
    private static volatile boolean settingsOpen;
    private static volatile boolean newChatOpen;

    private InactivityChecker inactivityChecker;
    private ServiceHolder networkReceiver;

    private final CoreListenerStub registrationListener = new CoreListenerStub() {
        @Override
        public void onRegistrationStateChanged(Core core, ProxyConfig proxyConfig, RegistrationState state, String message) {
            if (core.getDefaultProxyConfig() == null || core.getDefaultProxyConfig() == proxyConfig) {
                registered = state == RegistrationState.Ok;
            }
        }
    };

    /** True once the service is created and its core started. */
    public static boolean isReady() {
        Core core = LinphoneManager.getCoreOrNull();
        return instance != null && core != null && core.isStarted();
    }

    public static boolean isRunning() {
        return running;
    }

    /** The app went to the background (no screen in use). */
    public static void e() {
        applicationInForeground = false;
        inForeground = false;
    }

    /** Marks the app's own windows (dialer sheet, full screen views) as focused or not. */
    public static void setWindowFocused(boolean focused) {
        windowFocused = focused;
        if (focused) {
            applicationInForeground = true;
            inForeground = true;
        }
    }

    public static boolean isWindowFocused() {
        return windowFocused;
    }

    /** Marks a settings screen as open or closed. */
    public static void setSettingsOpen(boolean open) {
        settingsOpen = open;
    }

    public static boolean isSettingsOpen() {
        return settingsOpen;
    }

    /** Marks the new-chat picker as open or closed. */
    public static void setNewChatOpen(boolean open) {
        newChatOpen = open;
    }

    public static boolean isNewChatOpen() {
        return newChatOpen;
    }

    /** Stops the service, and with it the core. */
    public static void stop() {
        LinphoneService service = instance;
        if (service != null) {
            service.stopSelf();
        }
    }

    /** Stops the service with this class name. */
    public static void stopServiceByName(String className) {
        Context context = instance != null ? instance : MyApp.instance;
        if (context == null || className == null) {
            return;
        }
        context.stopService(new Intent().setClassName(context, className));
    }

    /** Forgets the session state kept here (on logout). */
    public static void resetState() {
        registered = false;
        windowFocused = false;
        settingsOpen = false;
        newChatOpen = false;
    }

    /**
     * Turns registration of the default account off, so calls reach the app by push while it is
     * not in use. Skipped while a call is up. caller names who asked (for the log).
     */
    public static void unregisterFromLinphone(String caller) {
        Core core = LinphoneManager.getCoreOrNull();
        if (core == null || core.getDefaultAccount() == null || core.getCallsNb() > 0) {
            Log.i(TAG, "unregisterFromLinphone from " + caller + ": nothing to unregister");
            return;
        }
        AccountParams params = core.getDefaultAccount().getParams().clone();
        if (params.isRegisterEnabled()) {
            Log.i(TAG, "unregisterFromLinphone from " + caller);
            params.setRegisterEnabled(false);
            core.getDefaultAccount().setParams(params);
            core.iterate();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LinphoneManager.createAndStart(this, true);
        Core core = LinphoneManager.getCore();
        core.addListener(registrationListener);
        registered = core.getDefaultAccount() != null && core.getDefaultAccount().getState() == RegistrationState.Ok;
        inactivityChecker = new InactivityChecker(this);
        ((Application) getApplicationContext()).registerActivityLifecycleCallbacks(inactivityChecker);
        networkReceiver = new ServiceHolder(this);
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(networkReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(networkReceiver, filter);
        }
        instance = this;
        running = true;
        Log.i(TAG, "Service ready");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        running = false;
        registered = false;
        Core core = LinphoneManager.getCoreOrNull();
        if (core != null) {
            core.removeListener(registrationListener);
        }
        if (inactivityChecker != null) {
            ((Application) getApplicationContext()).unregisterActivityLifecycleCallbacks(inactivityChecker);
            inactivityChecker.release();
        }
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
        if (instance == this) {
            instance = null;
        }
        LinphoneManager.destroy();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
