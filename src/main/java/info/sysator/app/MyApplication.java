/*
 * Application subclass that gives the legacy Firebase client and the Facebook SDK the app context
 * once, when the process starts. It also holds an auth data and a Firebase reference for other
 * code to set and read.
 */
package info.sysator.app;

import android.support.multidex.MultiDexApplication;

import com.facebook.FacebookSdk;
import com.firebase.client.AuthData;
import com.firebase.client.Firebase;

public class MyApplication extends MultiDexApplication {
    /**
     * Both fields start null, and only the setters below change them.
     */
    private AuthData mAuthData = null;
    private Firebase mFirebaseRef = null;

    @Override
    public void onCreate() {
        super.onCreate();

        Firebase.setAndroidContext(this);
        FacebookSdk.sdkInitialize(this);
    }

    public AuthData getAuthData() {
        return mAuthData;
    }

    public void setAuthData(AuthData authData) {
        mAuthData = authData;
    }

    public Firebase getFirebaseRef() {
        return mFirebaseRef;
    }

    public void setFirebaseRef(Firebase firebaseRef) {
        mFirebaseRef = firebaseRef;
    }
}
