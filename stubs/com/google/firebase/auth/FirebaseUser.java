// Stand-in for Firebase Authentication's FirebaseUser: part of a plain stand-in of the sign-in
// service, used because no registry serves com.google.firebase. The signed-in user.
package com.google.firebase.auth;

import android.net.Uri;

public class FirebaseUser {
    private final String uid;
    private final String displayName;
    private final String email;
    private final Uri photoUrl;

    FirebaseUser(String uid, String displayName, String email, Uri photoUrl) {
        this.uid = uid;
        this.displayName = displayName;
        this.email = email;
        this.photoUrl = photoUrl;
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    /** Null when the account gave no photo URL. */
    public Uri getPhotoUrl() {
        return photoUrl;
    }
}
