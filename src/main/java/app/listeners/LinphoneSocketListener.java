/*
 * Receives socket.io events for LinphoneActivity, one listener object per event, with eventType
 * fixed at construction choosing the work. The voicemail event is handled inline on the emitting
 * thread. Every other event is wrapped in an EventTask or CacheClearTask carrying its own task
 * code. That task is either posted to the activity's UI thread or submitted to the shared u0.
 */
package app.listeners;

import android.util.Log;

import app.belneno.VoicemailHelper;
import app.dispatch.EventTask;
import app.session.UserSession;

import org.json.JSONObject;
import org.linphone.LinphoneActivity;

import logging.Logger2;

import io.socket.emitter.Emitter;

import tasks.CacheClearTask;

public final class LinphoneSocketListener implements Emitter.Listener {
    public final int eventType;
    public final LinphoneActivity activity;

    public LinphoneSocketListener(LinphoneActivity linphoneActivity, int i) {
        this.eventType = i;
        this.activity = linphoneActivity;
    }

    @Override
    public final void call(Object... objArr) {
        int i = this.eventType;
        LinphoneActivity linphoneActivity = this.activity;
        switch (i) {
            case 0:
                Logger2.logDebug("LinphoneActivity", "onNewVoicemail socket event");
                try {
                    // Voicemail updates are dropped when the user has voicemail disabled.
                    if (!UserSession.isVoicemailEnabled(linphoneActivity)) {
                        Logger2.logDebug("LinphoneActivity", "User voicemails disabled, skipping voicemail update");
                        return;
                    }
                    JSONObject jSONObject = (JSONObject) objArr[0];
                    Logger2.logDebug("LinphoneActivity", "VM JSONObject: " + jSONObject.toString());
                    String string = jSONObject.getString("orig_from_name");
                    // time_release is scaled by 1000 before being passed to s; for example, 5
                    // becomes 5000.
                    long j = jSONObject.getLong("time_release") * 1000;
                    VoicemailHelper.getInstance().fetchVoicemails(linphoneActivity, "vmail/new", "false");
                    LinphoneActivity.s(linphoneActivity, string, j);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 1:
                JSONObject jSONObject2 = (JSONObject) objArr[0];
                Log.d("CALL_CENTER", "call: onCallsQueuedUpdate: " + jSONObject2);
                // A null payload is ignored, so only non-null queue updates reach the UI thread.
                if (jSONObject2 != null) {
                    linphoneActivity.runOnUiThread(new EventTask(this, 9, jSONObject2));
                    return;
                }
                return;
            case 2:
                // Codes 2 to 5 run their task on the UI thread through runOnUiThread.
                linphoneActivity.runOnUiThread(new CacheClearTask(4, this));
                return;
            case 3:
                linphoneActivity.runOnUiThread(new CacheClearTask(5, this));
                return;
            case 4:
                // The raw argument array is passed on unchanged for the task to read.
                linphoneActivity.runOnUiThread(new EventTask(this, 10, objArr));
                return;
            case 5:
                linphoneActivity.runOnUiThread(new EventTask(this, 11, objArr));
                return;
            case 6:
                // From code 6 on, tasks are submitted to u0 rather than the UI thread. Any code
                // not listed, including negative ones, falls to the default task 17.
                LinphoneActivity.u0.submit(new EventTask(this, 12, objArr));
                return;
            case 7:
                LinphoneActivity.u0.submit(new EventTask(this, 13, objArr));
                return;
            case 8:
                LinphoneActivity.u0.submit(new EventTask(this, 14, objArr));
                return;
            case 9:
                LinphoneActivity.u0.submit(new EventTask(this, 16, objArr));
                return;
            default:
                LinphoneActivity.u0.submit(new EventTask(this, 17, objArr));
                return;
        }
    }
}
