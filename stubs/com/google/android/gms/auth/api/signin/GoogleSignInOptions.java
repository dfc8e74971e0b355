// Stand-in for Google Play services' GoogleSignInOptions (com.google.android.gms.auth.api.signin),
// used because no registry serves it: what the sign-in asks for. The stand-in's answer always
// carries what the account picker gave, so the options change nothing.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false);

    private final boolean email;

    private GoogleSignInOptions(boolean email) {
        this.email = email;
    }

    @Override
    public String toString() {
        return "GoogleSignInOptions{email=" + email + "}";
    }

    public static final class Builder {
        private boolean email;

        public Builder(GoogleSignInOptions options) {
            this.email = options.email;
        }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(email);
        }
    }
}
