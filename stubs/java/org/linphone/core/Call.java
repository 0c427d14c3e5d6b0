// Plain stand-in for the SIP engine library (org.linphone.core), compiled with the app.
// No SIP on the wire and no media: a Call is an in-memory state machine run by its Core. The
// remote party is played by the stand-in-only methods (standInRemote*, Core.standInIncomingCall).
package org.linphone.core;

import android.os.SystemClock;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * One call of a Core. Outgoing: OutgoingInit -> OutgoingProgress [-> OutgoingRinging] ->
 * Connected -> StreamsRunning. Incoming: IncomingReceived -> (accept) Connected -> StreamsRunning.
 * Every call ends End -> Released (or Error -> Released) and leaves its CallLog in
 * Core.getCallLogs(). Each change is told to the core's listeners.
 */
public class Call {

    public enum State {
        Idle,
        IncomingReceived,
        IncomingEarlyMedia,
        OutgoingInit,
        OutgoingProgress,
        OutgoingRinging,
        OutgoingEarlyMedia,
        Connected,
        StreamsRunning,
        Pausing,
        Paused,
        Resuming,
        PausedByRemote,
        Referred,
        Error,
        End,
        Released
    }

    public enum Dir {
        Outgoing,
        Incoming
    }

    public enum Status {
        Success,
        Aborted,
        Missed,
        Declined
    }

    final Core core;
    final Dir dir;
    final Address remoteAddress;
    final CallLog callLog;
    final Map<String, String> headers;
    State state = State.Idle;
    Reason reason = Reason.None;
    /** SystemClock.elapsedRealtime() when connected, or -1. */
    long connectedAt = -1;

    Call(Core core, Dir dir, Address remoteAddress, Address localAddress, String callId, Map<String, String> headers) {
        this.core = core;
        this.dir = dir;
        this.remoteAddress = remoteAddress;
        this.headers = headers == null ? new HashMap<>() : new HashMap<>(headers);
        long now = System.currentTimeMillis() / 1000;
        Address from = dir == Dir.Outgoing ? localAddress : remoteAddress;
        Address to = dir == Dir.Outgoing ? remoteAddress : localAddress;
        this.callLog = new CallLog(callId, dir, from, to, now, dir == Dir.Outgoing ? Status.Aborted : Status.Missed);
    }

    public Core getCore() {
        return core;
    }

    public State getState() {
        return state;
    }

    public Dir getDir() {
        return dir;
    }

    public CallLog getCallLog() {
        return callLog;
    }

    public Address getRemoteAddress() {
        return remoteAddress;
    }

    /** Why the call ended (Reason.None while it runs or when it ended normally). */
    public Reason getReason() {
        return reason;
    }

    /** A header the caller put on the INVITE (e.g. P-Served-Application), or null. */
    public String getToHeader(String name) {
        for (Map.Entry<String, String> e : headers.entrySet()) {
            if (e.getKey().equalsIgnoreCase(name)) {
                return e.getValue();
            }
        }
        return null;
    }

    /** The headers given to Core.standInIncomingCall (read-only). */
    public Map<String, String> getHeaders() {
        return Collections.unmodifiableMap(headers);
    }

    /** Seconds connected so far (the final value is in the CallLog). */
    public int getDuration() {
        if (connectedAt < 0) {
            return callLog.duration;
        }
        return (int) ((SystemClock.elapsedRealtime() - connectedAt) / 1000);
    }

    /**
     * Quality rating 0..5 of the media. No media flows in the stand-in; a connected call is rated
     * as a clean line (4.5), any other state 0.
     */
    public float getCurrentQuality() {
        return isConnectedState(state) ? 4.5f : 0f;
    }

    static boolean isConnectedState(State state) {
        return state == State.Connected || state == State.StreamsRunning || state == State.Pausing
                || state == State.Paused || state == State.Resuming || state == State.PausedByRemote;
    }

    static boolean isRinging(State state) {
        return state == State.IncomingReceived || state == State.IncomingEarlyMedia;
    }

    static boolean isOutgoingSetup(State state) {
        return state == State.OutgoingInit || state == State.OutgoingProgress
                || state == State.OutgoingRinging || state == State.OutgoingEarlyMedia;
    }

    static boolean isOver(State state) {
        return state == State.End || state == State.Error || state == State.Released;
    }

    /**
     * Answers a ringing incoming call: Connected, then StreamsRunning. As the engine does, a call
     * that has the audio (running) is put on hold first. Returns 0, or -1 if not ringing.
     */
    public int accept() {
        synchronized (core) {
            if (!isRinging(state)) {
                return -1;
            }
            core.holdRunningCalls(this);
            core.connect(this);
            return 0;
        }
    }

    /** Refuses a ringing incoming call with the reason (status Declined). Returns 0, or -1 if not ringing. */
    public int decline(Reason reason) {
        synchronized (core) {
            if (!isRinging(state)) {
                return -1;
            }
            core.end(this, reason == null ? Reason.Declined : reason, Status.Declined, "Call declined");
            return 0;
        }
    }

    /**
     * Hangs up: a connected call ends with status Success, an outgoing call not yet answered with
     * Aborted, a ringing incoming call with Declined. Returns 0, or -1 if already over.
     */
    public int terminate() {
        synchronized (core) {
            if (isOver(state)) {
                return -1;
            }
            Status status;
            if (isConnectedState(state) || state == State.Referred) {
                status = Status.Success;
            } else if (isRinging(state)) {
                status = Status.Declined;
            } else {
                status = Status.Aborted;
            }
            core.end(this, Reason.None, status, "Call terminated");
            return 0;
        }
    }

    /** Puts a running call on hold: Pausing, then Paused. Returns 0, or -1 if it is not running. */
    public int pause() {
        synchronized (core) {
            if (state != State.Connected && state != State.StreamsRunning) {
                return -1;
            }
            core.changeState(this, State.Pausing, "Pausing call");
            if (state == State.Pausing) {
                core.changeState(this, State.Paused, "Call paused");
            }
            return 0;
        }
    }

    /** Takes a paused call off hold: Resuming, then StreamsRunning. Returns 0, or -1 if not paused. */
    public int resume() {
        synchronized (core) {
            if (state != State.Paused) {
                return -1;
            }
            core.changeState(this, State.Resuming, "Resuming call");
            if (state == State.Resuming) {
                core.changeState(this, State.StreamsRunning, "Streams running");
            }
            return 0;
        }
    }

    /**
     * Blind transfer: the remote party is sent on to the address, and this leg ends (Referred,
     * End with status Success, Released). Returns 0, or -1 if the call is not connected.
     */
    public int transferTo(Address address) {
        synchronized (core) {
            if (address == null || !isConnectedState(state)) {
                return -1;
            }
            core.changeState(this, State.Referred, "Transferred to " + address.asStringUriOnly());
            if (state == State.Referred) {
                core.end(this, Reason.None, Status.Success, "Call transferred");
            }
            return 0;
        }
    }

    /**
     * Attended transfer: the remote party of this call is joined to the remote party of dest, and
     * both of our legs end. Returns 0, or -1 if either call is not connected.
     */
    public int transferToAnother(Call dest) {
        synchronized (core) {
            if (dest == null || dest == this || !isConnectedState(state) || !isConnectedState(dest.state)) {
                return -1;
            }
            core.changeState(this, State.Referred, "Transferred to " + dest.remoteAddress.asStringUriOnly());
            if (state == State.Referred) {
                core.end(this, Reason.None, Status.Success, "Call transferred");
            }
            if (!isOver(dest.state)) {
                core.end(dest, Reason.None, Status.Success, "Call transferred");
            }
            return 0;
        }
    }

    // ---- Stand-in only: what the remote party does (tests and the start command) ----

    /** STAND-IN ONLY: the callee's phone rings (OutgoingProgress -> OutgoingRinging). */
    public void standInRemoteRinging() {
        synchronized (core) {
            if (state == State.OutgoingInit || state == State.OutgoingProgress) {
                core.changeState(this, State.OutgoingRinging, "Remote ringing");
            }
        }
    }

    /** STAND-IN ONLY: the callee answers an outgoing call (-> Connected -> StreamsRunning). */
    public void standInRemoteAnswer() {
        synchronized (core) {
            if (dir != Dir.Outgoing || !isOutgoingSetup(state)) {
                throw new IllegalStateException("not an outgoing call waiting for an answer: " + state);
            }
            core.connect(this);
        }
    }

    /** STAND-IN ONLY: the callee refuses an outgoing call (End with status Declined and this reason). */
    public void standInRemoteDecline(Reason reason) {
        synchronized (core) {
            if (dir != Dir.Outgoing || !isOutgoingSetup(state)) {
                throw new IllegalStateException("not an outgoing call waiting for an answer: " + state);
            }
            core.end(this, reason == null ? Reason.Declined : reason, Status.Declined, "Call declined");
        }
    }

    /**
     * STAND-IN ONLY: the remote party hangs up. A connected call ends with status Success; a
     * ringing incoming call is cancelled by the caller and ends Missed; an unanswered outgoing
     * call ends Aborted (reason NotAnswered).
     */
    public void standInRemoteHangup() {
        synchronized (core) {
            if (isOver(state)) {
                return;
            }
            if (isConnectedState(state)) {
                core.end(this, Reason.None, Status.Success, "Call ended by remote");
            } else if (isRinging(state)) {
                core.end(this, Reason.None, Status.Missed, "Call cancelled by caller");
            } else {
                core.end(this, Reason.NotAnswered, Status.Aborted, "Call not answered");
            }
        }
    }

    @Override
    public String toString() {
        return "Call[" + dir + " " + remoteAddress.asStringUriOnly() + " " + state + " id=" + callLog.getCallId() + "]";
    }
}
