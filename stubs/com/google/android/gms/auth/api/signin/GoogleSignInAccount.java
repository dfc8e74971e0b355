// Stand-in for Google Play services' GoogleSignInAccount (com.google.android.gms.auth.api.signin),
// used because no registry serves it: the account the sign-in answer carried (see GoogleSignInApi),
// with an id token issued for it when the sign-in asked for one. The stand-in FirebaseAuth redeems the token through
// fromIdToken; a token not issued here is unknown.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class GoogleSignInAccount {
    private static final Map<String, GoogleSignInAccount> ISSUED = new HashMap<>();

    private final String id;
    private final String idToken;
    private final String displayName;
    private final String email;
    private final Uri photoUrl;

    private GoogleSignInAccount(String id, String idToken, String displayName, String email, Uri photoUrl) {
        this.id = id;
        this.idToken = idToken;
        this.displayName = displayName;
        this.email = email;
        this.photoUrl = photoUrl;
    }

    static synchronized GoogleSignInAccount issue(String id, boolean withIdToken, String displayName, String email, Uri photoUrl) {
        String idToken = withIdToken ? "google-id-token-" + UUID.randomUUID() : null;
        GoogleSignInAccount account = new GoogleSignInAccount(id, idToken, displayName, email, photoUrl);
        if (idToken != null) ISSUED.put(idToken, account);
        return account;
    }

    /** Stand-in plumbing for FirebaseAuth: the account an id token was issued for, or null. */
    public static synchronized GoogleSignInAccount fromIdToken(String idToken) {
        return idToken == null ? null : ISSUED.get(idToken);
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }
}
