// Stand-in for the Facebook SDK entry point (com.facebook.FacebookSdk): a plain stand-in, used
// because no registry serves the Facebook SDK client. sdkInitialize only logs.
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        Log.i("FacebookSdk", "sdkInitialize (stand-in: nothing to do)");
    }
}
