/*
 * Registers the app's notification channels by fixed ids, which the notification code posts to: a
 * loud ringing-call channel, a default missed-call channel, a vibrating message channel and a
 * quiet sync channel.
 */
package com.lanralin.snapmobileandroid.utilities;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import com.lanralin.snapmobileandroid.R;

/**
 * Creates the notification channels the app posts to, once at app start (MyApp.onCreate):
 * "CallChannel" ringing calls, "0" missed calls, "1" chat and SMS messages and "sync_channel_id"
 * the data sync service. Creating an existing channel again changes nothing.
 */
public final class NotificationChannels {
    /**
     * Channel ids are the keys the user's per-channel settings hang on, so changing one makes a
     * new channel and loses those settings.
     */
    public static final String CALL = "CallChannel";
    public static final String MISSED_CALL = "0";
    public static final String MESSAGE = "1";
    public static final String SYNC = "sync_channel_id";

    private NotificationChannels() {
    }

    public static void create(Context context) {
        // Channels exist only from API 26, so older devices need nothing created and post without
        // a channel.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);

        // High importance lets the ringing notification make sound and pop up as a heads-up.
        NotificationChannel call = new NotificationChannel(CALL, context.getString(R.string.call_channel_name), NotificationManager.IMPORTANCE_HIGH);
        call.enableLights(true);
        call.setLightColor(Color.BLUE);
        call.enableVibration(true);
        // The default ringtone, tagged with ringtone usage, so the notification sounds like a
        // ringing phone rather than a short notification tone.
        call.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE), new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).build());
        manager.createNotificationChannel(call);

        // Default importance gives missed calls a sound but no heads-up.
        manager.createNotificationChannel(new NotificationChannel(MISSED_CALL, context.getString(R.string.missed_calls_channel_name), NotificationManager.IMPORTANCE_DEFAULT));

        NotificationChannel message = new NotificationChannel(MESSAGE, context.getString(R.string.messages_channel_name), NotificationManager.IMPORTANCE_HIGH);
        message.enableVibration(true);
        manager.createNotificationChannel(message);

        // Low importance keeps the sync service's ongoing notification silent; its name is a
        // literal, not a string resource.
        manager.createNotificationChannel(new NotificationChannel(SYNC, "Data Sync", NotificationManager.IMPORTANCE_LOW));
    }
}
