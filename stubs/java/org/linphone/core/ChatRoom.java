// Plain stand-in for the SIP engine library (org.linphone.core), compiled with the app.
// No SIP on the wire: the engine's own messaging is not used by the app (chat goes through its
// backend), so this is only the type named in CoreListenerStub.onMessageReceived.
package org.linphone.core;

/** A SIP chat room (plain type). */
public class ChatRoom {
}
