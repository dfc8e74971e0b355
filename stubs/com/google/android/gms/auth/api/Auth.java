// Stand-in for Google Play services' Auth entry point (com.google.android.gms.auth.api), used
// because no registry serves it: the Google sign-in API a GoogleApiClient is built with, and
// GoogleSignInApi (see there for how the sign-in answer is read).
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Api;

public final class Auth {
    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>();
    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();

    private Auth() {
    }
}
