// Stand-in for Firebase Authentication's AuthCredential: part of a plain stand-in of the sign-in
// service, used because no registry serves com.google.firebase. Holds a Google id token for
// FirebaseAuth.signInWithCredential.
package com.google.firebase.auth;

public class AuthCredential {
    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
