/*
 * Runs as a foreground service that, on start, turns off SIP registration on the default Linphone
 * account when no call is up. Each onStartCommand stores the instance, creates the
 * "sync_channel_id" channel and posts notification 123 through startForeground. It then clones the
 * account params, clears register-enabled, applies them and calls iterate(). onDestroy removes the
 * foreground state and cancels notification 123. onBind returns null, so the service cannot be
 * bound, and START_NOT_STICKY stops the system from recreating it after the process is killed.
 */
package com.lanralin.snapmobileandroid;

import androidx.core.app.NotificationCompat;

import logging.Logger2;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import app.listeners.LinphoneManager;

import org.linphone.core.Account;
import org.linphone.core.AccountParams;
import org.linphone.core.Core;

public class SyncForegroundService extends Service {
    public static SyncForegroundService instance;
    public NotificationManager notificationManager;

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final void onDestroy() {
        Log.d("com.lanralin.snapmobileandroid.SyncForegroundService", "onDestroy: Called");
        // On API 33 and above, the int-flag form of stopForeground is used because the boolean
        // form is deprecated there; both forms remove the notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            stopForeground(Service.STOP_FOREGROUND_REMOVE);

        } else {
            stopForeground(true);
        }
        // Null when onDestroy runs without an earlier onStartCommand, since only onStartCommand
        // assigns the field.
        if (notificationManager != null) {
            notificationManager.cancel(123);
        }
        super.onDestroy();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        instance = this;
        Log.d("com.lanralin.snapmobileandroid.SyncForegroundService", "onStartCommand: ");
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // NotificationChannel needs API 26 or above. Creating a channel whose id already exists
        // does not add a second channel, so running this on every start is allowed.
        NotificationChannel serviceChannel = new NotificationChannel(
                "sync_channel_id", "Data Sync", NotificationManager.IMPORTANCE_LOW);
        notificationManager.createNotificationChannel(serviceChannel);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "sync_channel_id");
        builder.setContentTitle("Data Sync");
        builder.setContentText("De-registering from server...");
        builder.setSmallIcon(R.drawable.reg_icon);
        // -1 is NotificationCompat.PRIORITY_LOW, matching the channel's IMPORTANCE_LOW on devices
        // that read the priority instead of the channel.
        builder.setPriority(-1);
        // Called before any Linphone work, so the service enters the foreground promptly after
        // start whatever happens below.
        startForeground(123, builder.build());

        Core lc = LinphoneManager.getCore();
        Logger2.log("com.lanralin.snapmobileandroid.SyncForegroundService", "unregisterAccount: lc" );
        if (lc != null) {
            Logger2.log("com.lanralin.snapmobileandroid.SyncForegroundService", "unregisterAccount: lc != null" );
            Account account = lc.getDefaultAccount();
            Logger2.log("com.lanralin.snapmobileandroid.SyncForegroundService", "unregisterAccount: defaultAccount" );
            if (account != null) {
                Logger2.log("com.lanralin.snapmobileandroid.SyncForegroundService", "unregisterAccount: defaultAccount not null" );
                AccountParams params = account.getParams().clone();
                Logger2.log("com.lanralin.snapmobileandroid.SyncForegroundService", "unregisterAccount: accountParams" );
                Logger2.log("com.lanralin.snapmobileandroid.SyncForegroundService", "unregisterAccount: isRegisterEnabled: " + params.isRegisterEnabled());

                // With a call up, the cloned params are discarded and registration stays as it
                // was. The notification also stays posted, since this method does not stop the
                // service.
                if ( lc.getCallsNb() == 0) {
                    Logger2.log("com.lanralin.snapmobileandroid.SyncForegroundService", "unregisterAccount: disabling & unregistering" );
                    params.setRegisterEnabled(false);
                    account.setParams(params);
                    lc.iterate();
                }
            }else{

                Logger2.log("com.lanralin.snapmobileandroid.SyncForegroundService", "unregisterAccount: defaultAccount is null" );
            }
        }
        return START_NOT_STICKY;
    }
}
