package com.lanralin.snapmobileandroid.utilities;

import android.content.Context;

import app.listeners.LinphoneManager;

import com.lanralin.snapmobileandroid.objects.CallNotificationRegistry;

import logging.Logger2;

import org.linphone.core.Core;

/**
 * Timers of a ringing call notification (NotificationUtility.onShowIncomingCallUi). Kind 0, after
 * 60 s: the call was not taken, so its notifications and timers go. Kind 1, every
 * CallNotificationRegistry.pollIntervalMs: once the call is gone from the core and no notification
 * is tracked any more the timers stop, otherwise it polls again. Kind 2, after 5 s: when the SIP
 * call has still not arrived the core is made sure to run so the INVITE can come in.
 */
public final class CallNotificationTask implements Runnable {
    public final Context context;
    public final int kind;

    public CallNotificationTask(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public final void run() {
        Core core = LinphoneManager.getCoreOrNull();
        switch (kind) {
            case 0:
                Logger2.info("CallNotificationTask", "Incoming call notification timed out");
                NotificationUtility.cancelAllCallNotifications(context);
                NotificationUtility.removeCallHandlers();
                break;
            case 1:
                if (!NotificationUtility.hasActiveCallNotifications() && (core == null || core.getCallsNb() == 0)) {
                    NotificationUtility.removeCallHandlers();
                } else {
                    NotificationUtility.pollHandler.postDelayed(this, CallNotificationRegistry.pollIntervalMs);
                }
                break;
            default:
                if (core == null || core.getCallsNb() == 0) {
                    Logger2.info("CallNotificationTask", "SIP call not received yet, making sure the core runs");
                    LinphoneManager.ensureStarted();
                }
                break;
        }
    }
}
