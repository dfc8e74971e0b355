/*
 * An Android screen that gathers a garden's crop, size, plant count, farming options and country
 * from spinners, text fields and checkboxes. When the add button is tapped, it saves the garden to
 * Firebase Realtime Database under two paths in one update, logs an analytics event and opens
 * MyGardens. onCreate builds the location client and the click listener. onStart and onStop
 * connect and disconnect that client. The connection callback and the click handler both write
 * mLastLocation, which supplies the saved latitude and longitude.
 */
package info.sysator.app;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Implements both client listener interfaces so that it can pass itself to the GoogleApiClient
 * builder as the connection and failure callback.
 */
public class GardenAdd extends BottomBarMenu implements GoogleApiClient.OnConnectionFailedListener,
        GoogleApiClient.ConnectionCallbacks {

    private static final String TAG = "GardenAdd";
    private GoogleApiClient mGoogleApiClient;
    /**
     * Each garden is stored at gardens/<key>, and a copy sits under USER_GARDENS_CHILD at
     * user-gardens/<uid>/<key>.
     */
    public static final String GARDENS_CHILD = "gardens";
    public static final String USER_GARDENS_CHILD = "user-gardens";
    /**
     * Event name sent to Firebase Analytics after each save, with no parameters.
     */
    private static final String ADDED_NEW_GARDEN = "added_new_garden";
    private FirebaseAnalytics mFirebaseAnalytics;
    private DatabaseReference mDatabaseRef;
    /**
     * Read once in onCreate. The click handler calls getUid and the other getters on it directly,
     * so a signed-in user is needed by the time the button is tapped.
     */
    private FirebaseUser user;

    private Button mAddGardenButton;
    /**
     * Written by onConnected and by the click handler. If neither writes it, it keeps its earlier
     * value, which may be null.
     */
    private Location mLastLocation;

    @Override
    protected void onStart() {
        // Android runs onCreate before onStart, so the client built there already exists when
        // connect is called.
        mGoogleApiClient.connect();
        super.onStart();
    }

    @Override
    protected void onStop() {
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_garden_add);

        setupBottomBarMenu("garden");

        Spinner gardenLengthUnits = (Spinner) findViewById(R.id.gardenLengthUnits);
        Spinner gardenWidthUnits = (Spinner) findViewById(R.id.gardenWidthUnits);
        // One adapter feeds both the length and width spinners, so they offer the same unit list
        // and selection order.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.garden_units_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        gardenLengthUnits.setAdapter(adapter);
        gardenWidthUnits.setAdapter(adapter);

        Spinner gardenPlantsUnits = (Spinner) findViewById(R.id.gardenPlantsUnits);
        ArrayAdapter<CharSequence> adapter_plants = ArrayAdapter.createFromResource(this,
                R.array.garden_plants_units_array, android.R.layout.simple_spinner_item);
        adapter_plants.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        gardenPlantsUnits.setAdapter(adapter_plants);

        Spinner country = (Spinner) findViewById(R.id.country);
        ArrayAdapter<CharSequence> countryAdapter = ArrayAdapter.createFromResource(this,
                R.array.countries_array, android.R.layout.simple_spinner_item);
        countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        country.setAdapter(countryAdapter);

        Spinner crop = (Spinner) findViewById(R.id.crop);
        ArrayAdapter<CharSequence> cropAdapter = ArrayAdapter.createFromResource(this,
                R.array.crops_array, android.R.layout.simple_spinner_item);
        cropAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        crop.setAdapter(cropAdapter);

        // mAuth is an inherited field and is fetched here only if it is still unset.
        if (mAuth == null)
            mAuth = FirebaseAuth.getInstance();
        user = mAuth.getCurrentUser();

        // Builds the client only once for this activity instance. enableAutoManage(this, this)
        // also registers this activity as the failure listener used by auto-management.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .enableAutoManage(this , this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }

        // The database root reference. The child paths in the save are built relative to it.
        mDatabaseRef = FirebaseDatabase.getInstance().getReference();
        mAddGardenButton = (Button) findViewById(R.id.btnAddGarden);
        mAddGardenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                String crop = ((Spinner) findViewById(R.id.crop)).getSelectedItem().toString();
                String crop_other = ((EditText) findViewById(R.id.crop_other)).getText().toString();
                String gardenLength = ((EditText) findViewById(R.id.gardenLength)).getText().toString();
                String gardenLengthUnits = ((Spinner) findViewById(R.id.gardenLengthUnits)).getSelectedItem().toString();
                String gardenWidth = ((EditText) findViewById(R.id.gardenWidth)).getText().toString();
                String gardenWidthUnits = ((Spinner) findViewById(R.id.gardenWidthUnits)).getSelectedItem().toString();
                String gardenPlants = ((EditText) findViewById(R.id.gardenPlants)).getText().toString();
                String gardenPlantsUnits = ((Spinner) findViewById(R.id.gardenPlantsUnits)).getSelectedItem().toString();

                // The free-text crop replaces the spinner value only when the spinner shows
                // exactly "Other" and the text is non-empty. For example, spinner "Other" with
                // text "Millet" saves "Millet". Spinner "Other" with empty text saves "Other". Any
                // other crop ignores the text.
                if (crop_other.length() > 0 && "Other".equals(crop))
                    crop = crop_other;

                // Collects the labels of the checked option boxes as comma-separated text, in the
                // fixed order of the checks below.
                String notes = "";
                CheckBox checkboxAquaponics = (CheckBox) findViewById(R.id.checkbox_aquaponics);
                CheckBox checkboxConventional = (CheckBox) findViewById(R.id.checkbox_conventional);
                CheckBox checkboxField = (CheckBox) findViewById(R.id.checkbox_field);
                CheckBox checkboxGreenhouse = (CheckBox) findViewById(R.id.checkbox_greenhouse);
                CheckBox checkboxSolar = (CheckBox) findViewById(R.id.checkbox_solar);
                CheckBox checkboxWind = (CheckBox) findViewById(R.id.checkbox_wind);
                CheckBox checkboxBiogas = (CheckBox) findViewById(R.id.checkbox_biogas);
                CheckBox checkboxDrips = (CheckBox) findViewById(R.id.checkbox_drips);
                CheckBox checkboxSprinklers = (CheckBox) findViewById(R.id.checkbox_sprinklers);
                CheckBox checkboxAgroforestry = (CheckBox) findViewById(R.id.checkbox_agroforestry);
                CheckBox checkboxHydroponics = (CheckBox) findViewById(R.id.checkbox_hydroponics);
                CheckBox checkboxOrganic = (CheckBox) findViewById(R.id.checkbox_organic);
                CheckBox checkboxPermaculture = (CheckBox) findViewById(R.id.checkbox_permaculture);
                CheckBox checkboxHorticulture = (CheckBox) findViewById(R.id.checkbox_horticulture);

                // Each checked box adds its label plus ", ". If boxes labelled A and B are
                // checked, notes becomes "A, B, ", and the trim below cuts it at the last comma,
                // giving "A, B". If none are checked, notes stays empty and is not trimmed.
                notes += checkboxAquaponics.isChecked() ? checkboxAquaponics.getText() + ", ": "";
                notes += checkboxConventional.isChecked() ? checkboxConventional.getText() + ", ": "";
                notes += checkboxField.isChecked() ? checkboxField.getText() + ", ": "";
                notes += checkboxGreenhouse.isChecked() ? checkboxGreenhouse.getText() + ", ": "";
                notes += checkboxSolar.isChecked() ? checkboxSolar.getText() + ", ": "";
                notes += checkboxWind.isChecked() ? checkboxWind.getText() + ", ": "";
                notes += checkboxBiogas.isChecked() ? checkboxBiogas.getText() + ", ": "";
                notes += checkboxDrips.isChecked() ? checkboxDrips.getText() + ", ": "";
                notes += checkboxSprinklers.isChecked() ? checkboxSprinklers.getText() + ", ": "";
                notes += checkboxAgroforestry.isChecked() ? checkboxAgroforestry.getText() + ", ": "";
                notes += checkboxHydroponics.isChecked() ? checkboxHydroponics.getText() + ", ": "";
                notes += checkboxOrganic.isChecked() ? checkboxOrganic.getText() + ", ": "";
                notes += checkboxPermaculture.isChecked() ? checkboxPermaculture.getText() + ", ": "";
                notes += checkboxHorticulture.isChecked() ? checkboxHorticulture.getText() + ", ": "";

                // Drop the trailing separator when at least one option was checked
                if (notes.lastIndexOf(",") >= 0)
                    notes = notes.substring(0,notes.lastIndexOf(","));

                String country = ((Spinner) findViewById(R.id.country)).getSelectedItem().toString();
                String lat = "";
                String lng = "";

                // A local-time timestamp string formatted with the device's default locale.
                String dateTimeCreated = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
                // Negated epoch milliseconds. A garden saved at 2000 ms stores -2000, which is
                // below the -1000 stored by one saved at 1000 ms, so sorting ascending on this
                // value lists newer gardens first.
                long negDateTimeCreated = -1L*(new Date().getTime());

                // Coordinates are looked up only when fine or coarse location permission is held;
                // without either, the garden is saved with empty ones.
                if (ActivityCompat.checkSelfPermission(view.getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        || ActivityCompat.checkSelfPermission(view.getContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // Refreshes the location only while the client is connected. Otherwise it
                    // falls back to whatever onConnected or an earlier tap cached. If that is
                    // null, lat and lng stay as empty strings.
                    if (mGoogleApiClient.isConnected()) mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                    if (mLastLocation != null) {
                        lat = String.valueOf(mLastLocation.getLatitude());
                        lng = String.valueOf(mLastLocation.getLongitude());
                    }
                }

                // push() creates a new unique child key under gardens on the client side. The same
                // key is reused for the per-user copy, so both entries match.
                String key = mDatabaseRef.child(GARDENS_CHILD).push().getKey();
                // A null photo URL is passed through as null rather than being turned into a
                // string.
                Garden garden = new Garden(user.getUid(), user.getDisplayName(), user.getEmail(),
                        user.getPhotoUrl() == null ? null : user.getPhotoUrl().toString(), crop, gardenLength, gardenWidth,
                        gardenLengthUnits, gardenWidthUnits, gardenPlants, gardenPlantsUnits,
                        notes, country, lat, lng, dateTimeCreated, negDateTimeCreated);
                // The same map is used for both paths, so the two copies hold identical field
                // values.
                Map<String, Object> gardenValues = garden.toMap();

                Map<String, Object> childUpdates = new HashMap<>();
                // The keys are slash-separated paths, so one updateChildren call writes both
                // locations together instead of using two separate set calls.
                childUpdates.put(GARDENS_CHILD + "/" + key, gardenValues);
                childUpdates.put(USER_GARDENS_CHILD + "/" + user.getUid() + "/" + key, gardenValues);
                // The returned task is not observed, so the toast and navigation below run right
                // away without waiting for the write to finish.
                mDatabaseRef.updateChildren(childUpdates);

                // The analytics instance is fetched on each tap, using the view's context.
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(view.getContext());
                mFirebaseAnalytics.logEvent(ADDED_NEW_GARDEN, null);

                Toast.makeText(getApplicationContext(), "Garden added successfully", Toast.LENGTH_SHORT).show();
                Intent myIntent = new Intent(view.getContext(), MyGardens.class);
                // Opens the garden list with request code 0. The zero arguments to
                // overridePendingTransition turn off the enter and exit animations.
                startActivityForResult(myIntent, 0);
                overridePendingTransition(0, 0);
            }
        });
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Runs after the client connects. Either fine or coarse permission allows the
        // last-known-location call. Without either, mLastLocation is left unchanged.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Caches a location early. The click handler reads it again at save time while the
            // client is connected, so this value is overwritten there.
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Only logs. There is no reconnect attempt here.
        Log.i(TAG, "Location services suspended. Please reconnect.");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Only logs the result code. No location is set, so saved gardens keep empty coordinates
        // unless an earlier value is cached.
        Log.d(TAG, "onConnectionFailed:" + connectionResult);
    }

}
