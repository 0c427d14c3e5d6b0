// Plain stand-in for the SIP engine library (org.linphone.core), compiled with the app.
// No SIP on the wire.
package org.linphone.core;

/**
 * Settings of one SIP account: identity, registrar (server) address and whether it registers.
 * Made by Core.createAccountParams; an Account keeps its own copy, so edits take effect only
 * through Account.setParams (the app edits a clone()).
 */
public class AccountParams implements Cloneable {
    private Address identityAddress;
    private Address serverAddress;
    private boolean registerEnabled = true;
    private boolean pushNotificationAllowed;

    AccountParams() {
    }

    @Override
    public AccountParams clone() {
        AccountParams copy = new AccountParams();
        copy.identityAddress = identityAddress == null ? null : identityAddress.clone();
        copy.serverAddress = serverAddress == null ? null : serverAddress.clone();
        copy.registerEnabled = registerEnabled;
        copy.pushNotificationAllowed = pushNotificationAllowed;
        return copy;
    }

    public Address getIdentityAddress() {
        return identityAddress;
    }

    public void setIdentityAddress(Address identityAddress) {
        this.identityAddress = identityAddress == null ? null : identityAddress.clone();
    }

    public Address getServerAddress() {
        return serverAddress;
    }

    public void setServerAddress(Address serverAddress) {
        this.serverAddress = serverAddress == null ? null : serverAddress.clone();
    }

    public boolean isRegisterEnabled() {
        return registerEnabled;
    }

    public void setRegisterEnabled(boolean registerEnabled) {
        this.registerEnabled = registerEnabled;
    }

    public boolean isPushNotificationAllowed() {
        return pushNotificationAllowed;
    }

    public void setPushNotificationAllowed(boolean pushNotificationAllowed) {
        this.pushNotificationAllowed = pushNotificationAllowed;
    }
}
