/*
 * Tests the welcome screen under Robolectric, driven through TestSupport: the views for signed-out
 * and signed-in users, a successful, a cancelled and an undone Google sign-in, and the screens its
 * bottom buttons and options menu open. Screens are never really opened; each check reads the
 * intent the welcome activity started. Every test begins with TestSupport.launch, directly or
 * through signIn, which signs out first, so no test depends on the sign-in left by another.
 */
package info.sysator.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    /**
     * isShown is true only when the view and all its ancestors are visible, so these checks also
     * hold when a whole containing bar is hidden.
     */
    private static void assertSignedOutViews(Activity welcome) {
        assertTrue(welcome.findViewById(R.id.sign_in_button).isShown());
        assertTrue(welcome.findViewById(R.id.ivLogin).isShown());
        assertTrue(welcome.findViewById(R.id.loginButton).isShown());
        assertTrue(!welcome.findViewById(R.id.llAuthenticatedUser).isShown());
        assertTrue(!welcome.findViewById(R.id.sign_out_and_disconnect).isShown());
        assertTrue(!welcome.findViewById(R.id.profileButton).isShown());
    }

    @Test
    public void signingInShowsTheUserTheirIncidentsAndTheSignedInBar() {
        // The server already holds one incident of this user.
        Incident incident = new Incident("-own1", "google_w1", "Wanja", "w1@mail.example", "gallery", "Pest", null,
                "Maize", "Aphids", "30%", "#41C600", "", "", "", "", "2026-12-01 10:00:00", -1L);
        // The path is keyed by the uid that the sign-in below is expected to give, so the grid
        // should list this incident. The sign-in idles the main looper, which lets callbacks
        // queued by this write run before the checks.
        Map<String, Object> updates = new HashMap<>();
        updates.put("user-incidents/google_w1/-own1", incident.toMap());
        FirebaseDatabase.getInstance().getReference().updateChildren(updates);

        WelcomeActivityGoogle welcome = TestSupport.signIn("w1", "Wanja");

        assertEquals("google_w1", FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertEquals("Wanja", ((TextView) welcome.findViewById(R.id.tvUserName)).getText().toString());
        assertTrue(welcome.findViewById(R.id.llAuthenticatedUser).isShown());
        assertTrue(welcome.findViewById(R.id.sign_out_and_disconnect).isShown());
        assertTrue(welcome.findViewById(R.id.profileButton).isShown());
        assertTrue(!welcome.findViewById(R.id.sign_in_button).isShown());
        assertTrue(!welcome.findViewById(R.id.loginButton).isShown());

        GridView incidents = (GridView) welcome.findViewById(R.id.gvMyIncidents);
        assertEquals(1, incidents.getAdapter().getCount());
        // The item's view comes from the grid's own adapter, and position 0 is the single incident
        // counted above, so the opened comments screen must carry its key.
        incidents.performItemClick(incidents.getAdapter().getView(0, null, incidents), 0, 0);
        assertEquals("-own1", TestSupport.opened(welcome, IncidentComments.class).getStringExtra("incident-key"));
    }

    @Test
    public void aCancelledSignInStaysSignedOut() {
        WelcomeActivityGoogle welcome = TestSupport.launch();
        TestSupport.answerSignIn(welcome, null);

        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertSignedOutViews(welcome);
    }

    @Test
    public void signingOutReturnsToSignIn() {
        WelcomeActivityGoogle welcome = TestSupport.signIn("w2", "Otieno");

        welcome.findViewById(R.id.sign_out_and_disconnect).performClick();
        // Runs what the click posted to the main looper before the checks.
        TestSupport.idle();

        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // Signing out starts the welcome screen again, but this same activity is still expected to
        // show the signed-out views.
        TestSupport.opened(welcome, WelcomeActivityGoogle.class);
        assertSignedOutViews(welcome);
    }

    /**
     * opened removes the intent it reads, so each call checks only the screen started by its own
     * click.
     */
    private static void assertOpens(Activity from, int buttonId, Class<? extends Activity> screen) {
        from.findViewById(buttonId).performClick();
        TestSupport.opened(from, screen);
    }

    @Test
    public void bottomBarsOpenTheirScreens() {
        WelcomeActivityGoogle welcome = TestSupport.launch();
        assertOpens(welcome, R.id.loginButton, WelcomeActivityGoogle.class);
        assertOpens(welcome, R.id.cropsButton, CropsActivity.class);
        assertOpens(welcome, R.id.pestsButton, PestsActivity.class);
        assertOpens(welcome, R.id.treatmentsButton, TreatmentsActivity.class);
        assertOpens(welcome, R.id.aboutButton, AboutActivity.class);

        // These buttons are tried on a new welcome screen, opened with the user signed in.
        welcome = TestSupport.signIn("w3", "Amina");
        assertOpens(welcome, R.id.profileButton, WelcomeActivityGoogle.class);
        assertOpens(welcome, R.id.communityButton, IncidentFeed.class);
        assertOpens(welcome, R.id.incidentButton, IncidentUploader.class);
        assertOpens(welcome, R.id.gardenMenuButton, MyGardens.class);
        assertOpens(welcome, R.id.storesButton, StoresActivity.class);
    }

    /**
     * A PopupMenu's menu gives an empty Menu that onCreateOptionsMenu can fill without an action
     * bar; the content view is only the anchor the constructor needs.
     */
    private static Menu optionsMenu(Activity activity) {
        Menu menu = new PopupMenu(activity, activity.findViewById(android.R.id.content)).getMenu();
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    private static void assertMenuOpens(Activity from, Menu menu, int itemId, Class<? extends Activity> screen) {
        // Checked first so that a missing item fails here and no null item reaches
        // onOptionsItemSelected.
        assertNotNull(menu.findItem(itemId));
        from.onOptionsItemSelected(menu.findItem(itemId));
        TestSupport.opened(from, screen);
    }

    @Test
    public void actionBarMenusFollowTheUserAndOpenTheirScreens() {
        WelcomeActivityGoogle welcome = TestSupport.launch();
        Menu menu = optionsMenu(welcome);
        // The menu depends on the sign-in state when it is built: signed out it has login but no
        // community item, so it is built again after the sign-in below.
        assertNull(menu.findItem(R.id.action_community));
        assertMenuOpens(welcome, menu, R.id.action_login, WelcomeActivityGoogle.class);
        assertMenuOpens(welcome, menu, R.id.action_crops, CropsActivity.class);
        assertMenuOpens(welcome, menu, R.id.action_pests, PestsActivity.class);
        assertMenuOpens(welcome, menu, R.id.action_treatments, TreatmentsActivity.class);
        assertMenuOpens(welcome, menu, R.id.action_about, AboutActivity.class);

        welcome = TestSupport.signIn("w4", "Kamau");
        menu = optionsMenu(welcome);
        assertNull(menu.findItem(R.id.action_login));
        assertMenuOpens(welcome, menu, R.id.action_community, IncidentFeed.class);
        assertMenuOpens(welcome, menu, R.id.action_gardens, MyGardens.class);
        assertMenuOpens(welcome, menu, R.id.action_stores, StoresActivity.class);
        assertMenuOpens(welcome, menu, R.id.action_wishlist, MyWishlist.class);
    }
}
