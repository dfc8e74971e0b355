// Stand-in for Firebase Authentication (FirebaseAuth): a plain stand-in of the sign-in service,
// used because no registry serves com.google.firebase. One per process. signInWithCredential
// redeems a Google id token issued by the stand-in Google sign-in (GoogleSignInApi): the account
// becomes the current user (uid "google_" + the Google id, with . # $ [ ] / made "_"; display name,
// e-mail and photo URL from the account) until signOut(). An unknown token fails the task. The task
// is complete when returned; its listeners are told later on the main looper.
package com.google.firebase.auth;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        GoogleSignInAccount account = GoogleSignInAccount.fromIdToken(credential.idToken);
        if (account == null) {
            return Tasks.forException(new IllegalArgumentException("Unknown or invalid id token"));
        }
        currentUser = new FirebaseUser("google_" + account.getId().replaceAll("[.#$\\[\\]/]", "_"),
                account.getDisplayName(), account.getEmail(), account.getPhotoUrl());
        return Tasks.forResult(new AuthResult());
    }

    public synchronized void signOut() {
        currentUser = null;
    }
}
