// Plain stand-in for the SIP engine library (org.linphone.core), compiled with the app.
// No SIP on the wire: Core calls these as its in-memory state changes.
package org.linphone.core;

/**
 * Listener of a Core; override the callbacks you need, the others do nothing. Added with
 * Core.addListener. Callbacks run on the main thread: at once when the change is made on the main
 * thread, else posted to it (Core.iterate() on the main thread also delivers pending ones).
 */
public class CoreListenerStub {

    /** A call changed state (message is a short human-readable text). */
    public void onCallStateChanged(Core core, Call call, Call.State state, String message) {
    }

    /** An account's registration changed, seen through its ProxyConfig. */
    public void onRegistrationStateChanged(Core core, ProxyConfig proxyConfig, RegistrationState state, String message) {
    }

    /** An account's registration changed (same event as onRegistrationStateChanged). */
    public void onAccountRegistrationStateChanged(Core core, Account account, RegistrationState state, String message) {
    }

    /** A SIP chat message arrived. The stand-in never receives any (the app chats through its backend). */
    public void onMessageReceived(Core core, ChatRoom chatRoom, ChatMessage message) {
    }

    /** A call has ended and its log was added to Core.getCallLogs(). */
    public void onCallLogUpdated(Core core, CallLog callLog) {
    }

    /** The microphone was turned on or off with Core.setMicEnabled. */
    public void onMicrophoneChanged(Core core, boolean micEnabled) {
    }

    /** The loudspeaker was turned on or off with Core.setSpeakerEnabled. */
    public void onSpeakerChanged(Core core, boolean speakerEnabled) {
    }

    /** Core.setNetworkReachable changed the reachability. */
    public void onNetworkReachable(Core core, boolean reachable) {
    }
}
