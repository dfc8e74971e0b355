// Stand-in for Firebase Authentication's GoogleAuthProvider: part of a plain stand-in of the
// sign-in service, used because no registry serves com.google.firebase. Wraps the id token of a
// GoogleSignInAccount as a credential (the access token is not used).
package com.google.firebase.auth;

public final class GoogleAuthProvider {
    private GoogleAuthProvider() {
    }

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken);
    }
}
