// Plain stand-in for the SIP engine library (org.linphone.core), compiled with the app.
// No SIP on the wire: registration is decided in memory by Core (see Core.register).
package org.linphone.core;

/**
 * One SIP account of a Core. Made by Core.createAccount(params) and registered once added with
 * Core.addAccount while its params have register enabled.
 */
public class Account {
    final Core core;
    AccountParams params;
    RegistrationState state = RegistrationState.None;
    Reason error = Reason.None;
    final ProxyConfig proxyConfig;

    Account(Core core, AccountParams params) {
        this.core = core;
        this.params = params.clone();
        this.proxyConfig = new ProxyConfig(this);
    }

    /** The account's params; edit a clone() and hand it back with setParams. */
    public AccountParams getParams() {
        return params;
    }

    /** Replaces the params. Turning register on registers the account; turning it off unregisters. */
    public void setParams(AccountParams params) {
        this.params = params.clone();
        core.accountParamsChanged(this);
    }

    public RegistrationState getState() {
        return state;
    }

    /** Why the last registration failed (Reason.None otherwise). */
    public Reason getError() {
        return error;
    }

    public Core getCore() {
        return core;
    }
}
