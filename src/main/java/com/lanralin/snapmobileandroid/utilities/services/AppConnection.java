package com.lanralin.snapmobileandroid.utilities.services;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telecom.Connection;
import android.telecom.DisconnectCause;
import android.telecom.TelecomManager;

import com.lanralin.snapmobileandroid.objects.TelephonyConnectionManager;
import com.lanralin.snapmobileandroid.utilities.NotificationUtility;

import org.linphone.call.CallActivity;
import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.Reason;

import app.listeners.LinphoneManager;
import app.session.Contact;
import logging.Logger2;

/**
 * The Telecom side of one call of this app (a self-managed connection). Telecom's answer, reject,
 * hold and disconnect act on the SIP call with the same call id (or number).
 */
public class AppConnection extends Connection {
    public final Context context;
    public final String callId;
    public final String number;
    public final String callerName;

    public AppConnection(Context context, String callId, String number, String callerName) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.callId = callId != null ? callId : "";
        this.number = number != null ? number : "";
        this.callerName = callerName != null ? callerName : this.number;
        setConnectionProperties(PROPERTY_SELF_MANAGED);
        setConnectionCapabilities(CAPABILITY_HOLD | CAPABILITY_SUPPORT_HOLD | CAPABILITY_MUTE);
        setAudioModeIsVoip(true);
        setAddress(Uri.fromParts("sip", this.number, null), TelecomManager.PRESENTATION_ALLOWED);
        setCallerDisplayName(this.callerName, TelecomManager.PRESENTATION_ALLOWED);
    }

    /** The SIP call of this connection: same call id, else same number. */
    public final Call findSipCall() {
        Core core = LinphoneManager.getCore();
        if (core == null) {
            return null;
        }
        Call byNumber = null;
        for (Call call : core.getCalls()) {
            String id = call.getCallLog() != null ? call.getCallLog().getCallId() : null;
            if (!callId.isEmpty() && callId.equals(id)) {
                return call;
            }
            if (byNumber == null && call.getRemoteAddress() != null && TelephonyConnectionManager.sameNumber(number,
                    Contact.numberFromAddress(call.getRemoteAddress().asStringUriOnly()))) {
                byNumber = call;
            }
        }
        return byNumber;
    }

    /** Telecom asks the app to show its ringing screen. */
    @Override
    public void onShowIncomingCallUi() {
        Logger2.log("Telephony", "onShowIncomingCallUi " + number + " " + callId);
        NotificationUtility.onShowIncomingCallUi(context, number, callerName, callId);
    }

    /** Accepts the ringing SIP call (other connected calls are put on hold) and opens the call screen. */
    @Override
    public void onAnswer() {
        Logger2.log("Telephony", "onAnswer " + callId);
        Call call = findSipCall();
        Core core = LinphoneManager.getCore();
        if (core != null && call != null) {
            for (Call other : core.getCalls()) {
                if (other != call && other.getState() == Call.State.Connected
                        || other != call && other.getState() == Call.State.StreamsRunning) {
                    other.pause();
                }
            }
            call.accept();
        } else {
            Logger2.log("Telephony", "onAnswer: no SIP call for " + callId + " / " + number);
        }
        setActive();
        Intent intent = new Intent(context, CallActivity.class);
        intent.putExtra("GoToCall", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onReject() {
        reject();
    }

    /** Declines the SIP call and ends this connection as rejected. */
    public void reject() {
        Call call = findSipCall();
        if (call != null) {
            call.decline(Reason.Declined);
        }
        setDisconnected(new DisconnectCause(DisconnectCause.REJECTED));
        selfDestroy();
    }

    /** Same as {@link #reject()}. */
    public void decline() {
        reject();
    }

    @Override
    public void onDisconnect() {
        Call call = findSipCall();
        if (call != null) {
            call.terminate();
        }
        setDisconnected(new DisconnectCause(DisconnectCause.LOCAL));
        selfDestroy();
    }

    @Override
    public void onAbort() {
        onDisconnect();
    }

    @Override
    public void onHold() {
        Call call = findSipCall();
        if (call != null) {
            call.pause();
        }
        setOnHold();
    }

    @Override
    public void onUnhold() {
        Call call = findSipCall();
        if (call != null) {
            call.resume();
        }
        setActive();
    }

    /** Leaves the registry and ends the connection (the SIP call is left as it is). */
    public void selfDestroy() {
        TelephonyConnectionManager.remove(this);
        if (getState() != STATE_DISCONNECTED) {
            setDisconnected(new DisconnectCause(DisconnectCause.LOCAL));
        }
        destroy();
    }
}
