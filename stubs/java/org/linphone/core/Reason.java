// Plain stand-in for the SIP engine library (org.linphone.core), compiled with the app.
// No SIP on the wire.
package org.linphone.core;

/** Why a call ended or a registration failed. */
public enum Reason {
    None,
    Busy,
    Declined,
    NotAnswered,
    NotFound,
    IOError,
    Unauthorized
}
