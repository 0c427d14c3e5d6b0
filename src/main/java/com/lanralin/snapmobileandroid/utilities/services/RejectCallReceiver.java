/*
 * Declines an incoming call from its notification. It cancels the notifications and telephony
 * connections tied to the caller's number and call id, declines any Linphone calls still ringing,
 * and rejects the matching telephony call. When LinphoneActivity is not running, it also turns off
 * SIP registration of the default account, but only while the core has no calls. isRejecting is
 * set to true on every broadcast and never cleared here.
 */
package com.lanralin.snapmobileandroid.utilities.services;

import androidx.core.app.NotificationManagerCompat;

import logging.Logger2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanralin.snapmobileandroid.objects.CallNotificationRegistry;
import com.lanralin.snapmobileandroid.objects.TelephonyConnectionManager;

import app.contacts.ContactUtils;
import app.listeners.LinphoneManager;

import java.util.Iterator;

import org.linphone.LinphoneActivity;
import org.linphone.core.Account;
import org.linphone.core.AccountParams;
import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.Reason;

public class RejectCallReceiver extends BroadcastReceiver {

    public static boolean isRejecting = false;

    @Override
    public final void onReceive(Context context, Intent intent) {
        isRejecting = true;

        if (intent != null && intent.getExtras() != null) {
            String callId = intent.getExtras().getString("callId");
            String id = intent.getExtras().getString("number");
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

            // callNumbers maps notification keys to caller numbers, and each key mapped to this
            // caller loses its notification and connection. Iterator.remove deletes the entry
            // during the loop without a ConcurrentModificationException.
            Iterator<String> keys = CallNotificationRegistry.callNumbers.keySet().iterator();
            while (keys.hasNext()) {
                String key = keys.next();
                if (CallNotificationRegistry.callNumbers.get(key).equals(id)) {
                    Logger2.log("RejectCallReceiver", "MyConnection.outOfDateCallids notificationManager.cancel " + key);
                    notificationManager.cancel(ContactUtils.notificationId(key));
                    keys.remove();

                    TelephonyConnectionManager.removeConnection(key, "");
                }
            }
            // The ringing notification's own entry (number -> call id) goes too, so the caller's
            // next call rings again.
            CallNotificationRegistry.callIdsByNumber.remove(id);
            // Both the number and the call id are cancelled as notification ids; cancelling an id
            // with no notification has no effect.
            notificationManager.cancel(ContactUtils.notificationId(id));
            notificationManager.cancel(ContactUtils.notificationId(callId));
            Logger2.log("RejectCallReceiver", "NEW CODE MyConnectionService.myConnectionList.removeConnection for " + id);
            TelephonyConnectionManager.removeConnection(id, "");
            Logger2.log("RejectCallReceiver", "Rejecting incoming call notification for call id " + id);
        }
        // Runs whether or not the intent had extras.
        cancelNotificationAndStopRinging();
        try {
            // Registration is dropped only while the activity is not running. Any exception here
            // is printed and the rejection goes on.
            if (!LinphoneActivity.isRunning()) {
                unregisterAccount();
                Logger2.log("RejectCallReceiver", "onReceive unregisterFromLinphone");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The telephony call is looked up by both call id and number, then rejected and its
        // connection removed.
        String callId = intent.getExtras().getString("callId");
        String callNum = intent.getExtras().getString("number");

        AppConnection call = TelephonyConnectionManager.findCall(callId, callNum);

        if (call != null) {
            Logger2.log("RejectCallReceiver", "Telephony call rejected");
            call.reject();
            TelephonyConnectionManager.removeConnection(callId, callNum);
        }
    }

    /**
     * Does nothing without a core or a default account. It edits a clone of the account params and
     * applies it through setParams, and only when the core has no calls at all.
     */
    public static void unregisterAccount() {
        Core lc = LinphoneManager.getCore();
        Logger2.log("RejectCallReceiver", "unregisterAccount: lc");
        if (lc != null) {
            Logger2.log("RejectCallReceiver", "unregisterAccount: lc != null");
            Account defaultAccount = lc.getDefaultAccount();
            Logger2.log("RejectCallReceiver", "unregisterAccount: defaultAccount");
            if (defaultAccount == null) {
                Logger2.log("RejectCallReceiver", "unregisterAccount: defaultAccount is null");
                return;
            } else {
                Logger2.log("RejectCallReceiver", "unregisterAccount: defaultAccount not null");
            }

            AccountParams accountParams = defaultAccount.getParams();
            AccountParams newAccountParams = accountParams.clone();
            Logger2.log("RejectCallReceiver", "unregisterAccount: accountParams");
            boolean isRegistered = newAccountParams.isRegisterEnabled();

            Logger2.log("RejectCallReceiver", "unregisterAccount: isRegisterEnabled: " + isRegistered);
            if (lc.getCallsNb() == 0) {
                Logger2.log("RejectCallReceiver", "unregisterAccount: disabling & unregistering");
                newAccountParams.setRegisterEnabled(false);

                defaultAccount.setParams(newAccountParams);
                // iterate() lets the core process the changed params now.
                lc.iterate();
            }
        }
    }

    private void cancelNotificationAndStopRinging() {
        Logger2.log("RejectCallReceiver", "onReceive cancelNotificationAndStopRinging");
        synchronized (this) {
            Core mLc = LinphoneManager.getCore();
            if (mLc != null) {
                for (Call call : mLc.getCalls()) {
                    // Only calls still ringing, with or without early media, are declined with
                    // Reason.Declined; answered and outgoing calls are left alone.
                    if (call.getState() == Call.State.IncomingEarlyMedia || call.getState() == Call.State.IncomingReceived) {
                        call.decline(Reason.Declined);
                    }
                }
            }
        }
    }

}
