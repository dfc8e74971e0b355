/*
 * Lets the user log one dated activity for a garden: pick an activity from a list, pick a date,
 * and the record is saved. Tapping a row stores the activity name and opens a date picker.
 * onDateSet then builds a GardenActivityAdded record from the user's identity, the garden's key,
 * crop and country, an optional last-known location, and formatted and negated timestamps. It
 * writes the record under two paths in one updateChildren call. A Google API client supplies the
 * location; it is built in onCreate, connected in onStart and disconnected in onStop.
 */
package info.sysator.app;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Receives the Google API client's connection callbacks itself, so onConnected can cache a
 * location before a date is picked.
 */
public class GardenActivityAdd extends BottomBarMenu implements
        GoogleApiClient.OnConnectionFailedListener,
        GoogleApiClient.ConnectionCallbacks {

    private static final String TAG = "GardenActivityAdd";

    /**
     * Per-garden activity node; the activities screen lists this path ordered by
     * negDateTimeActivity.
     */
    public static final String GARDEN_ACTIVITIES_CHILD = "garden-activities";
    /**
     * A second copy of each record, keyed by user uid, then garden key, then activity key.
     */
    public static final String USER_GARDEN_ACTIVITIES_CHILD = "user-garden-activities";

    private GoogleApiClient mGoogleApiClient;
    private Location mLastLocation;

    private FirebaseUser user;

    private String garden_key;
    private String garden_crop; // crop name, e.g. Maize
    private String garden_activity_verb;
    private String garden_country;

    // Firebase analytics
    private static final String ADDED_NEW_GARDEN_ACTIVITY = "added_new_garden_activity";
    private FirebaseAnalytics mFirebaseAnalytics;

    private DatabaseReference mDatabaseRef;

    // Date picker
    static final int DIALOG_ID = 0;
    /**
     * Date picker state; the month starts zero-based from Calendar and is one-based after a pick
     * in onDateSet.
     */
    int year_x, month_x, day_x;

    /**
     * Stays 0 until the first save in this screen instance, then becomes 1, so any further date
     * picks write nothing.
     */
    private int isCreated = 0; // To avoid duplicated entries

    /**
     * Each index lines up with imageIdsArray. The displayed name is also the saved activity name,
     * which the activities screen lower-cases and underscores to find its image.
     */
    String[] activitiesArray = {
            "Researching",
            "Debushing",
            "Preparing",
            "Securing",
            "Hatching",
            "Planting",
            "Water Harvesting",
            "Watering",
            "Fertilising",
            "Earthing Up",
            "Mowing",
            "Mulching",
            "Weeding",
            "Pruning",
            "Hand Spraying",
            "Treating",
            "Inspecting",
            "Harvesting",
            "Selling"
    };

    /**
     * Must keep the same order and length as activitiesArray; getView indexes both arrays with the
     * same position.
     */
    public Integer[] imageIdsArray = {
            R.drawable.researching,
            R.drawable.debushing,
            R.drawable.preparing,
            R.drawable.securing,
            R.drawable.hatching,
            R.drawable.planting,
            R.drawable.water_harvesting,
            R.drawable.watering,
            R.drawable.fertilizing,
            R.drawable.earthing_up,
            R.drawable.mowing,
            R.drawable.mulching,
            R.drawable.weeding,
            R.drawable.pruning,
            R.drawable.hand_spraying,
            R.drawable.treating,
            R.drawable.inspecting,
            R.drawable.harvesting,
            R.drawable.selling
    };

    ListView lvActivities;

    @Override
    protected void onStart() {
        // Connects each time the screen starts; onConnected then caches the last-known location.
        mGoogleApiClient.connect();

        super.onStart();

    }

    @Override
    protected void onStop() {
        // Pairs with the connect in onStart, so the client is connected only while the screen is
        // started.
        mGoogleApiClient.disconnect();

        super.onStop();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_garden_activity_add);

        // Resets the guard for this new instance, so exactly one save is allowed per creation.
        isCreated = 0;

        // Obtain data sent with the intent
        garden_key = getIntent().getStringExtra("garden-key");
        garden_crop = getIntent().getStringExtra("garden-crop");
        garden_country = getIntent().getStringExtra("garden-country");


        // Get current date by calender
        final Calendar cal = Calendar.getInstance();
        // Sets the picker's default to today; Calendar.MONTH is zero-based, as DatePickerDialog
        // expects.
        year_x = cal.get(Calendar.YEAR);
        month_x = cal.get(Calendar.MONTH);
        day_x = cal.get(Calendar.DAY_OF_MONTH);

        // Obtain ListView item
        GardenActivityList adapter = new GardenActivityList(this, activitiesArray, imageIdsArray);
        lvActivities = (ListView) findViewById(R.id.lvActivities);
        lvActivities.setAdapter(adapter);

        lvActivities.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Only stores the tapped activity name and opens the picker; nothing is saved until a
            // date is set.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 1. pull activity verb from array using position
                garden_activity_verb = activitiesArray[position];

                // 2. create dialog to get activity date
                showDialog(DIALOG_ID);
            }
        });

        // User related
        if (mAuth == null) mAuth = FirebaseAuth.getInstance();
        user = mAuth.getCurrentUser();

        // Google location related
        if (mGoogleApiClient == null) {
            // Built once per instance; enableAutoManage ties the client to this activity's
            // lifecycle.
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .enableAutoManage(this, this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }


        mDatabaseRef = FirebaseDatabase.getInstance().getReference();
    }

    @Override
    protected Dialog onCreateDialog (int id) {
        // The picker opens on year_x, month_x and day_x; any other id returns no dialog.
        if (id == DIALOG_ID) {
            return new DatePickerDialog(this, dpickerListener, year_x, month_x, day_x);
        }
        return null;
    }

    private DatePickerDialog.OnDateSetListener dpickerListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            year_x = year;
            // Converted to one-based for the date string below; for example, a picked monthOfYear
            // of 2 gives month_x 3.
            month_x = monthOfYear + 1;
            day_x = dayOfMonth;

            if (isCreated == 0) {
                String lat = "";
                String lng = "";

                //set the format to sql date time
                String dateTimeCreated = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
                // Negated creation time in milliseconds, so an ascending sort lists the newest
                // record first.
                long negDateTimeCreated = -1 * (new Date()).getTime();

                //set the format to sql date
                String strDate = year_x + "/" + month_x + "/" + day_x;
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
                Date d = null;
                try {
                    d = formatter.parse(strDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Calendar theDay = Calendar.getInstance();
                theDay.setTime(d);
                // Reformatted as yyyy-MM-dd, the form the activities screen parses. The negated
                // value below is midnight of that day, so later days sort to the top.
                String dateTimeActivity = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(theDay.getTime());
                long negDateTimeActivity = -1 * theDay.getTimeInMillis(); // latest activity date sorts first (at top)

                // Coordinates are looked up only when a location permission is granted; without
                // one, the activity is saved with empty ones.
                if (ActivityCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        || ActivityCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // Refreshes the location only while the client is connected; otherwise the
                    // value cached in onConnected, if any, is used.
                    if (mGoogleApiClient.isConnected()) mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

                    if (mLastLocation != null) {
                        lat = String.valueOf(mLastLocation.getLatitude());
                        lng = String.valueOf(mLastLocation.getLongitude());
                    }
                }

                // push() generates a unique key locally; the same key is used for both copies so
                // that they share an identity.
                String key = mDatabaseRef.child(GARDEN_ACTIVITIES_CHILD + "/" + garden_key).push().getKey();
                GardenActivityAdded gardenActivityAdded = new GardenActivityAdded(
                        user.getUid(),
                        user.getDisplayName(),
                        user.getEmail(),
                        user.getPhotoUrl() == null ? null : user.getPhotoUrl().toString(),
                        garden_key,
                        garden_crop,
                        garden_activity_verb,
                        garden_country,
                        lat,
                        lng,
                        dateTimeActivity,
                        negDateTimeActivity,
                        dateTimeCreated,
                        negDateTimeCreated);
                Map<String, Object> gardenActivityValues = gardenActivityAdded.toMap();
                Map<String, Object> childUpdates = new HashMap<>();

                // Both paths end in the same activity key; they hold the same value map.
                childUpdates.put(GARDEN_ACTIVITIES_CHILD + "/" + garden_key + "/" + key, gardenActivityValues);
                childUpdates.put(USER_GARDEN_ACTIVITIES_CHILD + "/" + user.getUid() + "/" + garden_key + "/" + key, gardenActivityValues);

                // Writes both copies in one updateChildren call.
                mDatabaseRef.updateChildren(childUpdates);

                // Prevent duplicated entries
                isCreated = 1;

                // Logs one event per saved activity; the guard above keeps this from repeating on
                // later date picks.
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
                mFirebaseAnalytics.logEvent(ADDED_NEW_GARDEN_ACTIVITY, null);

                // Passes only the key; the activities screen reloads crop and country from the
                // garden record.
                Intent myIntent = new Intent(getApplicationContext(), GardenActivitiesActivity.class);
                myIntent.putExtra("garden-key", garden_key);
                startActivityForResult(myIntent, 0);
                overridePendingTransition(0, 0);
            }

        }

    };

    /**
     * Keeps an early last-known location. onDateSet reads it again just before saving when the
     * client is connected.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // check location permissions prior to requesting location
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) { // preferably use GPS
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        }
        else if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) { // use network if available
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Only logs the suspension; the next onStart calls connect again.
        Log.i(TAG, "Location services suspended. Please reconnect.");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Only logs the failure, leaving mLastLocation unset, so activities are saved with empty
        // coordinates.
        Log.d(TAG, "onConnectionFailed:" + connectionResult);
    }

    // List adapter showing each activity with its image
    public class GardenActivityList extends ArrayAdapter<String> {
        /**
         * Used to get the layout inflater for each row.
         */
        private final Activity context;
        private final String[] activitiesArray;
        private final Integer[] imageIdsArray;

        public GardenActivityList(Activity context, String[] activitiesArray, Integer[] imageIdsArray) {
            super(context, R.layout.layout_garden_activity_add_item, activitiesArray);
            this.context = context;
            this.activitiesArray = activitiesArray;
            this.imageIdsArray = imageIdsArray;
        }

        /**
         * Inflates a new row for every position and fills its text and image from the same index
         * in both arrays.
         */
        public View getView(int position, View view, ViewGroup parent) {
            LayoutInflater inflater = context.getLayoutInflater();
            // With a null parent and attachToRoot true, inflate returns the inflated root view
            // itself.
            View rowView = inflater.inflate(R.layout.layout_garden_activity_add_item, null, true);

            TextView txtTitle = (TextView) rowView.findViewById(R.id.txt);
            ImageView imageView = (ImageView) rowView.findViewById(R.id.img);

            txtTitle.setText(activitiesArray[position]);
            imageView.setImageResource(imageIdsArray[position]);
            return rowView;

        }
    }
}
