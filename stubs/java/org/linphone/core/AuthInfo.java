// Plain stand-in for the SIP engine library (org.linphone.core), compiled with the app.
// No SIP on the wire: credentials are only kept and matched against accounts by Core.
package org.linphone.core;

/** Credentials for one SIP user, made by Factory.createAuthInfo and added with Core.addAuthInfo. */
public class AuthInfo implements Cloneable {
    private final String username;
    private final String userid;
    private final String password;
    private final String ha1;
    private final String realm;
    private final String domain;
    private final String algorithm;

    AuthInfo(String username, String userid, String password, String ha1, String realm, String domain, String algorithm) {
        this.username = username;
        this.userid = userid;
        this.password = password;
        this.ha1 = ha1;
        this.realm = realm;
        this.domain = domain;
        this.algorithm = algorithm;
    }

    public String getUsername() {
        return username;
    }

    public String getUserid() {
        return userid;
    }

    public String getPassword() {
        return password;
    }

    public String getHa1() {
        return ha1;
    }

    public String getRealm() {
        return realm;
    }

    public String getDomain() {
        return domain;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    /** Whether these credentials carry a secret (a password or a ha1 hash). */
    boolean hasSecret() {
        return (password != null && !password.isEmpty()) || (ha1 != null && !ha1.isEmpty());
    }

    /**
     * Matching rule of Core.findAuthInfo: the username must be equal; a realm or domain given on
     * both sides must be equal too.
     */
    boolean matches(String realm, String username, String domain) {
        if (username == null || !username.equals(this.username)) {
            return false;
        }
        if (realm != null && this.realm != null && !realm.equals(this.realm)) {
            return false;
        }
        return domain == null || this.domain == null || domain.equalsIgnoreCase(this.domain);
    }

    @Override
    public AuthInfo clone() {
        return new AuthInfo(username, userid, password, ha1, realm, domain, algorithm);
    }
}
