// Stand-in for Google Play services' GoogleSignInApi (com.google.android.gms.auth.api.signin), used
// because no registry serves it: a plain stand-in of Google sign-in on the device.
//
// getSignInIntent(client) gives an Intent with action "com.google.android.gms.auth.GOOGLE_SIGN_IN";
// the activity starts it for result, where Google's account picker would open. The picker's answer,
// the Intent handed to getSignInResultFromIntent(data), carries the chosen account as plain String
// extras:
//   "id"           the Google account id (required: without it there is no account)
//   "displayName"  the name shown
//   "email"        the e-mail address
//   "photoUrl"     the photo's URL (optional)
// A null Intent or one without "id" gives an unsuccessful result (no account). When the client's
// GoogleSignInOptions asked for an id token (requestIdToken), a successful result's account carries a
// fresh one, which FirebaseAuth.signInWithCredential redeems (through
// GoogleAuthProvider.getCredential(token, null)); otherwise its getIdToken() is null. signOut
// answers a successful Status later on the main looper; it does not sign out of FirebaseAuth.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class GoogleSignInApi {
    private static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    private static final int SIGN_IN_CANCELLED = 12501;

    /** The options of the client whose sign-in was started last. */
    private GoogleSignInOptions asked;

    /** Made once, as Auth.GoogleSignInApi. */
    public GoogleSignInApi() {
    }

    public Intent getSignInIntent(GoogleApiClient client) {
        asked = client.getOptions(Auth.GOOGLE_SIGN_IN_API);
        return new Intent(ACTION_SIGN_IN);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra("id");
        if (id == null || id.isEmpty()) {
            return new GoogleSignInResult(null, new Status(SIGN_IN_CANCELLED));
        }
        String photoUrl = data.getStringExtra("photoUrl");
        boolean withIdToken = asked != null && asked.serverClientId != null;
        GoogleSignInAccount account = GoogleSignInAccount.issue(id, withIdToken, data.getStringExtra("displayName"),
                data.getStringExtra("email"), photoUrl == null || photoUrl.isEmpty() ? null : Uri.parse(photoUrl));
        return new GoogleSignInResult(account, new Status(0));
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        return new PendingResult<>(new Status(0));
    }
}
