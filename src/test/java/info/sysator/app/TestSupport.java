package info.sysator.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * Drives the app as a user would in the tests: starts screens, follows the screens they open,
 * signs in through the welcome screen and gives the device a location.
 */
final class TestSupport {

    private TestSupport() {
    }

    /** Runs what the app posted to the main looper (database, auth and task callbacks). */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, letting Glide's threads finish; fails after 10 s. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** The intent of the next screen the activity started, checked to be the expected one. */
    static Intent opened(Activity from, Class<? extends Activity> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }

    /** Starts the screen that the activity opened, as Android would. */
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        return start(expected, opened(from, expected));
    }

    /** The launcher, signed out. */
    static WelcomeActivityGoogle launch() {
        FirebaseAuth.getInstance().signOut();
        return start(WelcomeActivityGoogle.class);
    }

    /**
     * Taps "Sign in with Google" and answers the account picker with the given account (null
     * answer: cancelled).
     */
    static void answerSignIn(WelcomeActivityGoogle welcome, Intent answer) {
        welcome.findViewById(R.id.sign_in_button).performClick();
        ShadowActivity.IntentForResult request = shadowOf(welcome).getNextStartedActivityForResult();
        shadowOf(welcome).receiveResult(request.intent, answer == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, answer);
        idle();
    }

    static Intent account(String id, String name) {
        return new Intent().putExtra("id", id).putExtra("displayName", name)
                .putExtra("email", id + "@mail.example").putExtra("photoUrl", "https://photos.example/" + id + ".png");
    }

    /** From the launcher, signs in as the given Google account; returns the welcome screen. */
    static WelcomeActivityGoogle signIn(String id, String name) {
        WelcomeActivityGoogle welcome = launch();
        answerSignIn(welcome, account(id, name));
        return welcome;
    }

    /** Grants the location permissions and gives the device a last known GPS location. */
    static void locate(double latitude, double longitude) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Stands in for the phone's media scanner, which Android asks about the camera's file Uri. */
    public static class MediaScanner extends ContentProvider {
        static String scanned;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            scanned = arg;
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
    }
}
