// Plain stand-in for the SIP engine library (org.linphone.core), compiled with the app.
// No SIP on the wire: states are reached in memory by Core.
package org.linphone.core;

/** Registration state of an account, as reported to CoreListenerStub. */
public enum RegistrationState {
    None,
    Progress,
    Ok,
    Cleared,
    Failed
}
