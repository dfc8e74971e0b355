// Stand-in for the Facebook SDK's LoginManager (com.facebook.login): a plain stand-in, used because
// no registry serves the Facebook SDK client. Nobody signs in with Facebook here, so logOut has
// nothing to undo.
package com.facebook.login;

public final class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
    }
}
