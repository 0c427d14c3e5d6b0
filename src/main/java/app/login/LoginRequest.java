/*
 * A plain holder with public mutable fields and no checks; each field starts as null or false
 * until the caller sets it.
 */
package app.login;

import android.app.Activity;

import app.session.UserSession;

/** What UserSession.startLogin hands to LoginHelper.submitLogin. */
public final class LoginRequest {
    public UserSession session;
    public Activity activity;
    public String accessToken;
    public String refreshToken;
    public String password;
    public boolean isSso;
    public boolean isRefresh;

    public LoginRequest() {
    }
}
