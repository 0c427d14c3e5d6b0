package com.lanralin.snapmobileandroid.objects;

/**
 * Whether a user is signed in to the app (cleared when the server ends the session).
 */
public final class LoginState {
    private static final LoginState instance = new LoginState();
    private volatile boolean loggedIn;

    public static LoginState getInstance() {
        return instance;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }
}
