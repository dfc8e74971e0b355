/*
 * Checks what a signed-out user first sees: the launch intent's activity is built and must turn
 * out to be WelcomeActivityGoogle inside MyApplication, showing the sign-in parts and hiding the
 * profile parts.
 */
package info.sysator.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    @SuppressWarnings("unchecked")
    public void launcherShowsSignInWithPublicBar() throws Exception {
        // Signing out first keeps a session left by an earlier test from showing the signed-in
        // screen.
        com.google.firebase.auth.FirebaseAuth.getInstance().signOut();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The activity is built from the manifest's launch intent, so this also checks which
        // activity the launcher starts.
        Activity activity = Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName()), launch).setup().get();
        TestSupport.idle();

        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        assertTrue(activity instanceof WelcomeActivityGoogle);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sign_in_button).getVisibility());
        assertTrue(activity.findViewById(R.id.rlSignIn).isShown());
        assertTrue(activity.findViewById(R.id.loginButton).isShown());
        // The profile button and the signed-in section must not be shown while no one is signed
        // in.
        assertTrue(!activity.findViewById(R.id.profileButton).isShown());
        assertTrue(!activity.findViewById(R.id.llAuthenticatedUser).isShown());
    }
}
