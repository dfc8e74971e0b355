// Stand-in for the Facebook SDK's AppEventsLogger (com.facebook.appevents): a plain stand-in, used
// because no registry serves the Facebook SDK client. Activation and deactivation are only logged.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public final class AppEventsLogger {
    private AppEventsLogger() {
    }

    public static void activateApp(Context context) {
        Log.d("AppEventsLogger", "activateApp " + context.getClass().getSimpleName());
    }

    public static void deactivateApp(Context context) {
        Log.d("AppEventsLogger", "deactivateApp " + context.getClass().getSimpleName());
    }
}
