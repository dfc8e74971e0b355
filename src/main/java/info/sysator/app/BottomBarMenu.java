/*
 * Base activity for screens that share a bottom navigation bar and an action-bar menu. A subclass
 * sets its layout, then calls setupBottomBarMenu with its own tab name; that call highlights the
 * tab and wires each button to a public click method. Every click method starts another screen
 * with window animations turned off, and most also finish the current activity, so tabs replace
 * one another instead of stacking. The bar's button set follows the tab name, while
 * onCreateOptionsMenu picks its menu from the current FirebaseAuth user. The sign-out paths reset
 * shared auth state, and onResume and onPause report activation to the Facebook app-events logger.
 */
package info.sysator.app;

import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.firebase.client.AuthData;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.Plus;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

public class BottomBarMenu extends AppCompatActivity {

    // We'll need a reference from Firebase
    public AuthData mAuthData;
    /**
     * Read by signOut and logout but never assigned in this class.
     */
    public GoogleApiClient mGoogleApiClient;
    /**
     * Created lazily by setupBottomBarMenu and replaced each time onCreateOptionsMenu runs;
     * signOut calls it directly, so one of those must have run first.
     */
    public FirebaseAuth mAuth;

    /**
     * Highlights the tab named by active and attaches click listeners. The names community,
     * profile, incident, garden, stores and more select the authenticated set of five buttons. Any
     * other value, including login, about, crops, pests, treatments or null, falls through to the
     * public set of five. The layout already set by the caller must contain the view ids of the
     * chosen set, because each findViewById result is used without a null check.
     */
    protected void setupBottomBarMenu(String active){
        // Lazy, so repeated calls, such as the one from signOut's callback, keep the same
        // instance.
        if (mAuth == null)
            mAuth = FirebaseAuth.getInstance();

        // The name more selects the authenticated buttons but matches none of them, so the bar
        // shows no highlighted tab.
        if ((active == "community") || (active == "profile") || (active == "incident") || (active == "garden") || (active == "stores") || (active == "more")) { // AUTHENTICATED MENU
            ImageButton profileButton = (ImageButton) findViewById(R.id.profileButton);
            ImageButton profileButtonHighlighter = (ImageButton) findViewById(R.id.profileButtonHighlighter);
            // The active tab is painted black and its highlighter strip gets the accent colour;
            // the other tabs keep the colours from the layout.
            if (active == "profile"){
                profileButton.setBackgroundColor(Color.BLACK);
                profileButtonHighlighter.setBackgroundColor(Color.parseColor("#71a455"));
            }
            // Listeners only delegate to the public click methods, so a subclass can change where
            // a tab leads by overriding the matching method.
            profileButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    profileButtonClick();
                }
            });

            ImageButton communityButton = (ImageButton) findViewById(R.id.communityButton);
            ImageButton communityButtonHighlighter = (ImageButton) findViewById(R.id.communityButtonHighlighter);
            if (active == "community"){
                communityButton.setBackgroundColor(Color.BLACK);
                communityButtonHighlighter.setBackgroundColor(Color.parseColor("#71a455"));
            }
            communityButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    communityButtonClick();
                }
            });

            ImageButton incidentButton = (ImageButton) findViewById(R.id.incidentButton);
            ImageButton incidentButtonHighlighter = (ImageButton) findViewById(R.id.incidentButtonHighlighter);
            if (active == "incident"){
                incidentButton.setBackgroundColor(Color.BLACK);
                incidentButtonHighlighter.setBackgroundColor(Color.parseColor("#71a455"));
            }
            incidentButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    incidentButtonClick();
                }
            });

            ImageButton gardenButton = (ImageButton) findViewById(R.id.gardenMenuButton);
            ImageButton gardenButtonHighlighter = (ImageButton) findViewById(R.id.gardenMenuButtonHighlighter);
            if (active == "garden"){
                gardenButton.setBackgroundColor(Color.BLACK);
                gardenButtonHighlighter.setBackgroundColor(Color.parseColor("#71a455"));
            }
            gardenButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    gardenButtonClick();
                }
            });

            ImageButton storesButton = (ImageButton) findViewById(R.id.storesButton);
            ImageButton storesButtonHighlighter = (ImageButton) findViewById(R.id.storesButtonHighlighter);
            if (active == "stores"){
                storesButton.setBackgroundColor(Color.BLACK);
                storesButtonHighlighter.setBackgroundColor(Color.parseColor("#71a455"));
            }
            storesButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    storesButtonClick();
                }
            });
        }
        else { // PUBLIC MENU
            // Public set: login, crops, pests, treatments and about, each wired with the same
            // highlight-then-listen pattern as the authenticated buttons.
            ImageButton loginButton = (ImageButton) findViewById(R.id.loginButton);
            ImageButton loginButtonHighlighter = (ImageButton) findViewById(R.id.loginButtonHighlighter);
            if (active == "login"){
                loginButton.setBackgroundColor(Color.BLACK);
                loginButtonHighlighter.setBackgroundColor(Color.parseColor("#71a455"));
            }
            loginButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    loginButtonClick();
                }
            });

            ImageButton cropsButton = (ImageButton) findViewById(R.id.cropsButton);
            ImageButton cropsButtonHighlighter = (ImageButton) findViewById(R.id.cropsButtonHighlighter);
            if (active == "crops"){
                cropsButton.setBackgroundColor(Color.BLACK);
                cropsButtonHighlighter.setBackgroundColor(Color.parseColor("#71a455"));
            }
            cropsButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    cropsButtonClick();
                }
            });

            ImageButton pestsButton = (ImageButton) findViewById(R.id.pestsButton);
            ImageButton pestsButtonHighlighter = (ImageButton) findViewById(R.id.pestsButtonHighlighter);
            if (active == "pests"){
                pestsButton.setBackgroundColor(Color.BLACK);
                pestsButtonHighlighter.setBackgroundColor(Color.parseColor("#71a455"));
            }
            pestsButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    pestsButtonClick();
                }
            });

            ImageButton treatmentsButton = (ImageButton) findViewById(R.id.treatmentsButton);
            ImageButton treatmentsButtonHighlighter = (ImageButton) findViewById(R.id.treatmentsButtonHighlighter);
            if (active == "treatments"){
                treatmentsButton.setBackgroundColor(Color.BLACK);
                treatmentsButtonHighlighter.setBackgroundColor(Color.parseColor("#71a455"));
            }
            treatmentsButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    treatmentsButtonClick();
                }
            });

            ImageButton aboutButton = (ImageButton) findViewById(R.id.aboutButton);
            ImageButton aboutButtonHighlighter = (ImageButton) findViewById(R.id.aboutButtonHighlighter);
            if (active == "about"){
                aboutButton.setBackgroundColor(Color.BLACK);
                aboutButtonHighlighter.setBackgroundColor(Color.parseColor("#71a455"));
            }
            aboutButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    aboutButtonClick();
                }
            });
        }
    }

    /**
     * finish only marks this activity to close, so the start call that follows still runs from it.
     * overridePendingTransition(0, 0) suppresses the switch animation, so the tab change looks
     * instant.
     */
    public void aboutButtonClick(){
        Intent myIntent = new Intent(BottomBarMenu.this, AboutActivity.class);
        finish();
        startActivityForResult(myIntent, 0);
        overridePendingTransition(0, 0);
    }

    public void cropsButtonClick(){
        Intent myIntent = new Intent(BottomBarMenu.this, CropsActivity.class);
        finish();
        startActivityForResult(myIntent, 0);
        overridePendingTransition(0, 0);
    }

    public void pestsButtonClick(){
        Intent myIntent = new Intent(BottomBarMenu.this, PestsActivity.class);
        finish();
        startActivityForResult(myIntent, 0);
        overridePendingTransition(0, 0);
    }

    /**
     * Unlike most tabs, this one does not finish, so the current screen stays below the next one.
     * With cached mAuthData it opens IncidentFeed. Otherwise it opens WelcomeActivityGoogle and
     * then copies the application's auth data into mAuthData, so a later tap takes the
     * IncidentFeed branch if the application held non-null data at that moment.
     */
    public void loginButtonClick(){
        if (mAuthData != null){
            Intent myIntent = new Intent(BottomBarMenu.this, IncidentFeed.class);
            startActivityForResult(myIntent, 0);
            overridePendingTransition(0, 0);
        }
        else {
            Intent myIntent = new Intent(BottomBarMenu.this, WelcomeActivityGoogle.class);
            startActivityForResult(myIntent, 0);
            overridePendingTransition(0, 0);
            // We'll need a reference from Firebase
            mAuthData = ((MyApplication) getApplication()).getAuthData();
        }
    }

    /**
     * Profile always leads to WelcomeActivityGoogle and keeps this activity on the back stack.
     */
    public void profileButtonClick(){
        Intent myIntent = new Intent(BottomBarMenu.this, WelcomeActivityGoogle.class);
        startActivityForResult(myIntent, 0);
        overridePendingTransition(0, 0);
    }

    public void treatmentsButtonClick(){
        Intent myIntent = new Intent(BottomBarMenu.this, TreatmentsActivity.class);
        finish();
        startActivityForResult(myIntent, 0);
        overridePendingTransition(0, 0);
    }

    public void storesButtonClick(){
        Intent myIntent = new Intent(BottomBarMenu.this, StoresActivity.class);
        finish();
        startActivityForResult(myIntent, 0);
        overridePendingTransition(0, 0);
    }

    /**
     * The community tab opens IncidentFeed.
     */
    public void communityButtonClick(){
        Intent myIntent = new Intent(BottomBarMenu.this, IncidentFeed.class);
        finish();
        startActivityForResult(myIntent, 0);
        overridePendingTransition(0, 0);
    }

    public void moreButtonClick(){
        Intent myIntent = new Intent(BottomBarMenu.this, OptionsMenu.class);
        finish();
        startActivityForResult(myIntent, 0);
        overridePendingTransition(0, 0);
    }

    public void gardenButtonClick(){
        Intent myIntent = new Intent(BottomBarMenu.this, MyGardens.class);
        finish();
        startActivityForResult(myIntent, 0);
        overridePendingTransition(0, 0);
    }

    /**
     * Reached through the action_wishlist menu item; setupBottomBarMenu attaches it to no bar
     * button.
     */
    public void wishlistButtonClick(){
        Intent myIntent = new Intent(BottomBarMenu.this, MyWishlist.class);
        finish();
        startActivityForResult(myIntent, 0);
        overridePendingTransition(0, 0);
    }

    /**
     * Like profile and login, this does not finish, so going back from IncidentUploader returns
     * here.
     */
    public void incidentButtonClick(){
        Intent myIntent = new Intent(BottomBarMenu.this, IncidentUploader.class);
        startActivityForResult(myIntent, 0);
        overridePendingTransition(0, 0);
    }

    /**
     * Each menu item reuses the matching bar click method, so the menu and the bar navigate the
     * same way. The menu resource inflated in onCreateOptionsMenu decides which of these ids can
     * arrive. The home (up) button only finishes, showing whatever activity lies below on the
     * stack; unlisted ids are passed to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_about:
                System.out.println("click about");
                aboutButtonClick();
                return true;
            case R.id.action_crops:
                System.out.println("click crops");
                cropsButtonClick();
                return true;
            case R.id.action_pests:
                System.out.println("click pests");
                pestsButtonClick();
                return true;
            case R.id.action_login:
                System.out.println("click login");
                loginButtonClick();
                return true;
            case R.id.action_treatments:
                System.out.println("click treatments");
                treatmentsButtonClick();
                return true;
            case R.id.action_community:
                System.out.println("click community");
                communityButtonClick();
                return true;
            case R.id.action_gardens:
                System.out.println("click gardens");
                gardenButtonClick();
                return true;
            case R.id.action_stores:
                System.out.println("click stores");
                storesButtonClick();
                return true;
            case R.id.action_wishlist:
                System.out.println("click wishlist");
                wishlistButtonClick();
                return true;
            case android.R.id.home:
                finish();
                overridePendingTransition(0, 0);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Opens WelcomeActivityGoogle first, then signs out of FirebaseAuth and of Google sign-in
     * through mGoogleApiClient. The callback runs after Google reports the result and switches the
     * current layout to its signed-out state. Because every view is dereferenced directly, this
     * suits only a subclass whose layout holds all of these ids.
     */
    protected void signOut() {
        Intent myIntent = new Intent(BottomBarMenu.this, WelcomeActivityGoogle.class);
        startActivityForResult(myIntent, 0);
        overridePendingTransition(0, 0);
        mAuth.signOut();
        Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                new ResultCallback<Status>() {
                    @Override
                    public void onResult(@NonNull Status status) {
                        setTitle(R.string.title_activity_login);
                        findViewById(R.id.llAuthenticatedUser).setVisibility(View.GONE);
                        findViewById(R.id.gvMyIncidents).setVisibility(View.GONE);
                        findViewById(R.id.sign_out_and_disconnect).setVisibility(View.GONE);
                        findViewById(R.id.ivLogin).setVisibility(View.VISIBLE);
                        findViewById(R.id.rlSignIn).setVisibility(View.VISIBLE);
                        findViewById(R.id.sign_in_button).setVisibility(View.VISIBLE);
                        findViewById(R.id.incl_auth).setVisibility(View.GONE);
                        findViewById(R.id.incl_default).setVisibility(View.VISIBLE);
                        // Rebuilds the bar with login, which selects the public button set and
                        // highlights the login tab.
                        setupBottomBarMenu("login");
                    }
                });
    }

    /**
     * Runs whenever the options menu is created. With no current Firebase user it inflates the
     * public menu_frontend items, otherwise menu_auth. It also replaces mAuth with the shared
     * instance, and returning true shows the menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        mAuth = FirebaseAuth.getInstance();
        FirebaseUser mFirebaseUser = mAuth.getCurrentUser();
        if (mFirebaseUser == null) {
            getMenuInflater().inflate(R.menu.menu_frontend, menu);
        }else {
            getMenuInflater().inflate(R.menu.menu_auth, menu);
        }
        return true;
    }

    /**
     * Does nothing unless mAuthData is cached. It unauths the shared Firebase reference, then ends
     * the provider session that getProvider() names: Facebook through LoginManager, or Google by
     * clearing the default Plus account and disconnecting, but only while connected. Clearing both
     * the application copy and the field means loginButtonClick no longer takes the signed-in
     * branch.
     */
    public void logout() {
        if(this.mAuthData != null) {
            /* logout of Firebase */
            ((MyApplication)getApplication()).getFirebaseRef().unauth();
            /* Logout of any of the Frameworks. This step is optional, but ensures the user is not logged into
             * Facebook/Google+ after logging out of Firebase. */
            if (this.mAuthData.getProvider().equals("facebook")) {
                /* Logout from Facebook */
                LoginManager.getInstance().logOut();
            } else if (this.mAuthData.getProvider().equals("google")) {
                /* Logout from Google+ */
                // We only want to sign out if we're connected
                if (mGoogleApiClient.isConnected()) {
                    // Clear the default account so that GoogleApiClient will not automatically
                    // connect in the future.
                    Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
                    mGoogleApiClient.disconnect();
                }
            }
            /* Update authenticated user and show login buttons */
            ((MyApplication)getApplication()).setAuthData(null);
            this.mAuthData = null;

            // Ends on CropsActivity without finishing this screen.
            Intent myIntent = new Intent(BottomBarMenu.this, CropsActivity.class);
            startActivityForResult(myIntent, 0);
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Paired with onPause, so the Facebook app-events logger sees activation and deactivation for
     * every screen derived from this class.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Logs 'install' and 'app activate' App Events.
        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Logs 'app deactivate' App Event.
        AppEventsLogger.deactivateApp(this);
    }
}
