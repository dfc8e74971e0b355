/*
 * Base activity for garden screens. setupBottomBarMenuGarden highlights the active garden tab and
 * attaches listeners to the gardens list, photo upload and photo gallery buttons. The upload
 * button shows GardenMediaChooserDialog, whose choice comes back through onGardenMediaChoiceSubmit
 * and starts GardenUploader with that choice as an extra. Unlike BottomBarMenu, none of the
 * navigation here finishes the current screen, so garden screens stack and the up button returns
 * to the previous one. Options menu inflation and Facebook app-event logging work as in
 * BottomBarMenu.
 */
package info.sysator.app;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import com.facebook.appevents.AppEventsLogger;
import com.firebase.client.AuthData;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

public class BottomBarMenuGarden extends AppCompatActivity
                            implements GardenMediaChooserDialog.OnGardenMediaChoiceSubmitListener {
    public GoogleApiClient mGoogleApiClient;
    public AuthData mAuthData;
    /**
     * Set lazily by setupBottomBarMenuGarden and replaced each time the options menu is created.
     */
    public FirebaseAuth mAuth;

    /**
     * Callback from GardenMediaChooserDialog. The int choice is passed on as a String extra under
     * GardenMediaSource, so choice 1 arrives as "1" and the receiver must read a String, not an
     * int.
     */
    @Override
    public void onGardenMediaChoiceSubmit(int choice) {
        System.out.println("GardenMediaSource =====> "+choice);
        Intent myIntent = new Intent(BottomBarMenuGarden.this, GardenUploader.class);
        myIntent.putExtra("GardenMediaSource", ""+choice); //Optional parameters
        startActivityForResult(myIntent, 0);
        overridePendingTransition(0, 0);
    }

    /**
     * The names stores and more enter the authenticated branch but match no button here, so
     * nothing is highlighted. Apart from the gardens button, a highlighted tab gets no listener,
     * so tapping the current tab does nothing.
     */
    protected void setupBottomBarMenuGarden(final String active){
        if (mAuth == null)
            mAuth = FirebaseAuth.getInstance();

        // "garden", "stores", "more" and the garden tabs wire the bar. Any other value returns
        // without touching the views or adding listeners.
        if ((active == "garden") || (active == "stores") || (active == "more")
                || (active == "activities") || (active == "upload") || (active == "photos")) { // AUTHENTICATED MENU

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

            ImageButton btnViewGardenActivities = (ImageButton) findViewById(R.id.btnViewGardenActivities);
            ImageButton btnViewGardenActivitiesHighlighter = (ImageButton) findViewById(R.id.btnViewGardenActivitiesHighlighter);
            if (active == "activities"){
                btnViewGardenActivities.setBackgroundColor(Color.BLACK);
                btnViewGardenActivitiesHighlighter.setBackgroundColor(Color.parseColor("#71a455"));
            }
            else {
                btnViewGardenActivities.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                    }
                });
            }

            ImageButton btnUploadGardenPhoto = (ImageButton)findViewById(R.id.btnUploadGardenPhoto);
            ImageButton btnUploadGardenPhotoHighlighter = (ImageButton) findViewById(R.id.btnUploadGardenPhotoHighlighter);
            if (active == "upload"){
                btnUploadGardenPhoto.setBackgroundColor(Color.BLACK);
                btnUploadGardenPhotoHighlighter.setBackgroundColor(Color.parseColor("#71a455"));
            }
            else {
                btnUploadGardenPhoto.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // A new dialog is created on each tap; its result arrives later through
                        // onGardenMediaChoiceSubmit rather than here.
                        new GardenMediaChooserDialog().show(getFragmentManager(), "dialog");
                    }
                });
            }

            ImageButton btnViewGardenPhotos = (ImageButton) findViewById(R.id.btnViewGardenPhotos);
            ImageButton btnViewGardenPhotosHighlighter = (ImageButton) findViewById(R.id.btnViewGardenPhotosHighlighter);
            if (active == "photos"){
                // Unlike the other tabs, the active photos tab gets a light background instead of
                // black.
                btnViewGardenPhotos.setBackgroundColor(Color.parseColor("#F5F5F5"));
                btnViewGardenPhotosHighlighter.setBackgroundColor(Color.parseColor("#71a455"));
            }
            else {
                btnViewGardenPhotos.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Does not finish, so going back from GardenPhotos returns to this screen.
                        Intent myIntent = new Intent(v.getContext(), GardenPhotos.class);
                        startActivityForResult(myIntent, 0);
                        overridePendingTransition(0, 0);
                    }
                });
            }
        }
    }

    /**
     * Opens MyGardens without finishing, whereas BottomBarMenu.gardenButtonClick finishes first.
     */
    public void gardenButtonClick(){
        Intent myIntent = new Intent(BottomBarMenuGarden.this, MyGardens.class);
        startActivityForResult(myIntent, 0);
        overridePendingTransition(0, 0);
    }

    /**
     * Only the gardens item and the up button are handled here; any other item from the inflated
     * menu is passed to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_gardens:
                System.out.println("click gardens");
                gardenButtonClick();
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
     * Same choice as BottomBarMenu: menu_frontend when there is no Firebase user, otherwise
     * menu_auth, although only action_gardens among those items is handled above.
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
     * As in BottomBarMenu, pairs with onPause so Facebook app events see when each garden screen
     * becomes active and inactive.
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
