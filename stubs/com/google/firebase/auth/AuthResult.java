// Stand-in for Firebase Authentication's AuthResult: part of a plain stand-in of the sign-in
// service, used because no registry serves com.google.firebase. What a successful sign-in gives.
package com.google.firebase.auth;

public class AuthResult {
    AuthResult() {
    }
}
