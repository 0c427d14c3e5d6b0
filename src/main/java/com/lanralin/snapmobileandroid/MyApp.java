/*
 * Keeps the default Linphone account's registration in step with whether the whole app process is
 * in the foreground. onCreate publishes the instance, creates notification channels, registers
 * with ProcessLifecycleOwner and creates the main Handler. onStart and onStop each set
 * isForeground before calling updateAccountRegistration, which reads it. When no core exists yet,
 * onStart starts LinphoneManager and posts resumeCheckTask instead.
 */
package com.lanralin.snapmobileandroid;

import logging.Logger2;

import android.app.Application;
import android.os.Handler;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import app.listeners.LinphoneManager;

import com.lanralin.snapmobileandroid.utilities.NotificationChannels;

import app.dialogs.DelayedTask;

import org.linphone.core.Account;
import org.linphone.core.AccountParams;
import org.linphone.core.Core;

public class MyApp extends Application implements LifecycleEventObserver {

    private static final String TAG = MyApp.class.getCanonicalName();
    /**
     * Written only by onStart and onStop; updateAccountRegistration uses it to choose between
     * enabling and disabling registration.
     */
    public boolean isForeground;

    public static MyApp instance;
    public Handler mainHandler;
    public final DelayedTask resumeCheckTask = new DelayedTask (27, this);

    @Override
    public final void onCreate() {
        super.onCreate();
        instance = this;
        NotificationChannels.create(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        // A Handler built with no Looper argument uses the calling thread's looper; onCreate runs
        // on the main thread, so tasks posted here run there.
        mainHandler = new Handler();
    }


    @Override
    public final void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_START) {
            onStart(source);
        } else if (event == Lifecycle.Event.ON_STOP) {
            onStop(source);
        }
    }

    /** App moved to the background: registration is turned off when no call is up. */
    public final void onStop(LifecycleOwner owner) {
        isForeground = false;
        Core core = LinphoneManager.getCore();
        if (core != null) {
            updateAccountRegistration(core);
        }
    }

    public final void onStart(LifecycleOwner owner) {
        // app moved to foreground
        Logger2.log(TAG, "App in Foreground");
        isForeground = true;
        Core core = LinphoneManager.getCore();
        if (core!= null){
            updateAccountRegistration(core);
        }else{
            LinphoneManager.start(getApplicationContext() ,true);
            mainHandler.post(resumeCheckTask);
        }


    }



    /**
     * Edits a clone of the account params and applies it with setParams, and only when no call is
     * up. In the foreground with registration off, it turns registration on; in the background
     * with it on, it turns it off. For example, moving to the background during one active call
     * leaves registration on. iterate() runs whenever a default account exists, even if nothing
     * changed.
     */
    public final void updateAccountRegistration(Core lc) {
        Account account = lc.getDefaultAccount();
        if (account == null) return;

        AccountParams params = account.getParams().clone();
        boolean isRegEnabled = params.isRegisterEnabled();
        Logger2.logDetail(TAG, "RegisterEnabled : " + isRegEnabled);

        if (isForeground && !isRegEnabled &&  lc.getCallsNb() == 0) {
            Logger2.log(TAG, "onResume: Enabling and then refreshing register");
            params.setRegisterEnabled(true);
            lc.getDefaultAccount().setParams(params);
        } else if (!isForeground && isRegEnabled &&  lc.getCallsNb() == 0) {
            Logger2.log(TAG, "onPause: disabling & unregistering");
            params.setRegisterEnabled(false);
            lc.getDefaultAccount().setParams(params);
        }
        lc.iterate();
    }




}
