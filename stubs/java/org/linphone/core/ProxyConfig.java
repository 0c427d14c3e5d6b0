// Plain stand-in for the SIP engine library (org.linphone.core), compiled with the app.
// No SIP on the wire.
package org.linphone.core;

/**
 * The older view of an Account that the registration callback and Core.getDefaultProxyConfig /
 * getProxyConfigList hand out. It reads through to its Account.
 */
public class ProxyConfig {
    final Account account;

    ProxyConfig(Account account) {
        this.account = account;
    }

    public Address getIdentityAddress() {
        return account.params.getIdentityAddress();
    }

    /** The SIP domain of the identity. */
    public String getDomain() {
        Address identity = account.params.getIdentityAddress();
        return identity == null ? null : identity.getDomain();
    }

    /** The authentication realm; none is configured by the app, so null (any realm matches). */
    public String getRealm() {
        return null;
    }

    public RegistrationState getState() {
        return account.state;
    }

    public Reason getError() {
        return account.error;
    }

    public Account getAccount() {
        return account;
    }
}
