// Plain stand-in for the SIP engine library (org.linphone.core), compiled with the app.
// No SIP on the wire: the log is written by Core as its in-memory calls change state.
package org.linphone.core;

/**
 * The record of one call: direction, status, addresses, start date, duration and call id. A call
 * has its log from the start; the status is final once the call has ended, and the log then
 * stays in Core.getCallLogs().
 */
public class CallLog {
    private final String callId;
    private final Call.Dir dir;
    private final Address fromAddress;
    private final Address toAddress;
    private final long startDate;
    Call.Status status;
    int duration;

    CallLog(String callId, Call.Dir dir, Address fromAddress, Address toAddress, long startDateSeconds, Call.Status status) {
        this.callId = callId;
        this.dir = dir;
        this.fromAddress = fromAddress;
        this.toAddress = toAddress;
        this.startDate = startDateSeconds;
        this.status = status;
    }

    /** The SIP Call-ID of the call. */
    public String getCallId() {
        return callId;
    }

    public Call.Dir getDir() {
        return dir;
    }

    /** Success, Aborted, Missed or Declined; final once the call has ended. */
    public Call.Status getStatus() {
        return status;
    }

    public Address getFromAddress() {
        return fromAddress;
    }

    public Address getToAddress() {
        return toAddress;
    }

    /** The other party: the callee of an outgoing call, the caller of an incoming one. */
    public Address getRemoteAddress() {
        return dir == Call.Dir.Outgoing ? toAddress : fromAddress;
    }

    /** When the call started, in seconds since the epoch. */
    public long getStartDate() {
        return startDate;
    }

    /** Seconds the call was connected (0 if it never was). */
    public int getDuration() {
        return duration;
    }

    @Override
    public String toString() {
        return dir + " " + status + " " + getRemoteAddress().asStringUriOnly() + " " + duration + "s id=" + callId;
    }
}
