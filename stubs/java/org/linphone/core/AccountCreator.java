// Plain stand-in for the SIP engine library (org.linphone.core), compiled with the app.
// No SIP on the wire and no provisioning server: questions are answered from the core's own
// accounts and credentials.
package org.linphone.core;

/** Helper that asks about an account by username (made by Core.createAccountCreator). */
public class AccountCreator {

    public enum Status {
        RequestOk,
        MissingArguments,
        AccountExist,
        AccountNotExist
    }

    private final Core core;
    private final String url;
    private String username;

    AccountCreator(Core core, String url) {
        this.core = core;
        this.url = url;
    }

    /** The provisioning URL the creator was made with (may be null). */
    public String getUrl() {
        return url;
    }

    public String getUsername() {
        return username;
    }

    public Status setUsername(String username) {
        this.username = username;
        return Status.RequestOk;
    }

    /**
     * Whether an account with the username is known: AccountExist when one of the core's
     * credentials or account identities has it, AccountNotExist otherwise, MissingArguments
     * without a username.
     */
    public Status isAccountExist() {
        if (username == null || username.isEmpty()) {
            return Status.MissingArguments;
        }
        return core.knowsUsername(username) ? Status.AccountExist : Status.AccountNotExist;
    }
}
