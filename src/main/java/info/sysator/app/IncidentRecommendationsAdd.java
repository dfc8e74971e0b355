/*
 * Shows one incident and lets the signed-in user send it a recommendation of a treatment, store or
 * contact, saved as a comment under both the incident and the user. onCreate takes the incident
 * key from the launching intent and reads the incident once to fill the header views. It also
 * reads the three resource lists once into spinners, each backed by parallel name and id lists.
 * The type spinner sets commentType and picks which resource row is visible. The send button
 * builds an IncidentComment from that selection plus the last known location, writes it to two
 * paths in one update, then opens IncidentComments.
 */
package info.sysator.app;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.text.format.DateUtils;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Providing recommendations to an incident
 */

public class IncidentRecommendationsAdd extends BottomBarMenu
        implements GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks {

    /**
     * Database node holding incidents; the header is read from INCIDENTS_CHILD/incidentKey.
     */
    public static final String INCIDENTS_CHILD = "incidents";
    /**
     * Each sent comment is written at COMMENTS_CHILD/incidentKey/key, keyed by the push id
     * generated at send time.
     */
    public static final String COMMENTS_CHILD = "incident-comments";
    /**
     * The same comment values are also written at USER_COMMENTS_CHILD/uid/key, so one comment
     * appears in both the incident's list and the user's list under the same key.
     */
    public static final String USER_COMMENTS_CHILD = "user-comments";

    private static final String TAG = "IncidentRecommendationsAdd";
    /**
     * Image URLs that contain this prefix are treated as stored files; storageBucket +
     * incidentsFolder is stripped from such a URL to get the file name used under mStorageRef.
     */
    private static final String storageBucket = "gs://project-6471864684453287397.appspot.com/";
    private static final String incidentsFolder = "incidents/images/";
    /**
     * Analytics event name logged once per successful click on the send button, with no
     * parameters.
     */
    private static final String SENT_INCIDENT_RECOMMENDATION = "sent_incident_recommendation";

    private FirebaseStorage mFirebaseStorage;
    private StorageReference mStorageRef;
    private DatabaseReference mDatabaseRef;

    private LinearLayoutManager mLinearLayoutManager;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Last known device location, cached in onConnected and refreshed at send time when the client
     * is connected; it can stay null, in which case the comment gets empty coordinates.
     */
    private Location mLastLocation;

    private FirebaseUser user;
    /**
     * Key from the "incident-key" extra; it selects the incident to read, forms both comment paths
     * and is passed on to IncidentComments.
     */
    private String incidentKey;
    /**
     * Taken from the "incident-image-url" extra and copied unchanged into every comment sent from
     * this screen.
     */
    private String incidentImageUrl;
    /**
     * Set by the type spinner to "treatments", "stores", "contacts" or an empty string, and stored
     * in the comment as its type.
     */
    private String commentType;
    /**
     * Written by whichever resource spinner last fired, then overwritten at send time from the
     * spinner of the chosen type, so the stored id matches the shown item.
     */
    private String resourceId;
    private String resourceName;
    /**
     * Label of the selected type item; both switches compare it to the literal labels "Treatment",
     * "Store", "Contact" and "Select one", so the string array resource must use exactly those
     * texts.
     */
    private String recommendationTypeSelected;

    private TextView mCountTextView;
    private EditText mCommentEditText;
    private Button mSendRecommendationButton;

    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Each resource adapter wraps its names list directly, so items appended by the database
     * callback show up after notifyDataSetChanged.
     */
    private ArrayAdapter<String> recommendationTreatmentAdapter;
    private ArrayAdapter<String> recommendationStoreAdapter;
    private ArrayAdapter<String> recommendationContactAdapter;

    /**
     * A new player is created on every send and released by its own completion listener.
     */
    private MediaPlayer mediaPlayer;

    // connect to Google Play services
    @Override
    protected void onStart() {
        // Connecting leads to onConnected, which caches the last location used by the send
        // handler.
        mGoogleApiClient.connect();
        super.onStart();
    }

    // disconnect from Google Play services
    @Override
    protected void onStop() {
        // Disconnecting here pairs with the connect in onStart so the client is only connected
        // while the activity is visible.
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    /**
     * Wires the whole screen; the database reads below are asynchronous, so their callbacks run
     * after this method returns, when all adapters and listeners already exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_incident_recommendations_add);

        // load main attributes
        if (mAuth == null) {
            // mAuth comes from BottomBarMenu and is created here only if the base class left it
            // null.
            mAuth = FirebaseAuth.getInstance();
        }
        // The current user supplies the uid, display name, email and photo written into every
        // comment.
        user = mAuth.getCurrentUser();

        // Connect to google play for location services
        if (mGoogleApiClient == null) {
            // enableAutoManage ties the client to this activity, and the activity itself receives
            // both connection callbacks and failures.
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .enableAutoManage(this, this)// instead of switching off mGoogleApiClient when an error occur, allows Google Play services to resolve the error for you.
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }

        // load main firebase references
        mDatabaseRef = FirebaseDatabase.getInstance().getReference();

        // load main storage references
        mFirebaseStorage = FirebaseStorage.getInstance();
        // Stored incident images are resolved as children of this folder reference.
        mStorageRef = mFirebaseStorage.getReferenceFromUrl(storageBucket + incidentsFolder);

        // load incident key of interest
        incidentKey = getIntent().getStringExtra("incident-key");
        incidentImageUrl = getIntent().getStringExtra("incident-image-url");

        // show initial incident
        DatabaseReference incidentRef = mDatabaseRef.child(INCIDENTS_CHILD).child(incidentKey);
        // Reads the incident a single time; later changes to it are not reflected on this screen.
        incidentRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Incident incident = dataSnapshot.getValue(Incident.class);
                // A missing incident closes the screen before any view is filled.
                if (incident == null) { finish(); return; }

                // controls, text fields
                ImageView ivUser = (ImageView) findViewById(R.id.ivUser);
                TextView tvUserName = (TextView) findViewById(R.id.tvUserName);

                ImageView ivIncident = (ImageView) findViewById(R.id.ivIncident);

                LinearLayout llPestCrop = (LinearLayout) findViewById(R.id.llPestCrop);
                TextView tvPest = (TextView) findViewById(R.id.tvPest);
                TextView tvAffecting = (TextView) findViewById(R.id.tvAffecting);
                TextView tvCrop = (TextView) findViewById(R.id.tvCrop);
                TextView tvDateTime = (TextView) findViewById(R.id.tvDateTime);
                TextView tvNotes = (TextView) findViewById(R.id.tvNotes);

                // generate overview text
                tvUserName.setText(incident.getUserName());

                tvCrop.setText(incident.getCrop());
                tvPest.setText(incident.getPest());
                // Chooses the header text. With crop and pest both set, the "pest affecting crop"
                // row stays as laid out. With crop "maize", pest empty and type "pest", tvPest
                // reads "maize affected by a pest problem" and the other two views hide. With only
                // a pest set, the text reads "<type> problem with <pest>". With neither set but a
                // non-empty type, it reads "<type> incident reported". A null type, or an empty
                // one with neither set, hides the row.
                if (incident.getCrop().length() == 0 || incident.getPest().length() == 0) {
                    if (incident.getIncidentType() == null) {
                        llPestCrop.setVisibility(View.GONE);
                    } else if (incident.getCrop().length() != 0) {
                        tvPest.setText(incident.getCrop() + " affected by a " + incident.getIncidentType() + " problem");
                        tvAffecting.setVisibility(View.GONE);
                        tvCrop.setVisibility(View.GONE);
                    } else if (incident.getPest().length() != 0) {
                        tvPest.setText(incident.getIncidentType() + " problem with " + incident.getPest());
                        tvAffecting.setVisibility(View.GONE);
                        tvCrop.setVisibility(View.GONE);
                    } else if (incident.getIncidentType() != null && incident.getIncidentType().length() > 0) {
                        tvPest.setText(incident.getIncidentType() + " incident reported");
                        tvAffecting.setVisibility(View.GONE);
                        tvCrop.setVisibility(View.GONE);
                    } else {
                        llPestCrop.setVisibility(View.GONE);
                    }
                } else {
                    llPestCrop.setVisibility(View.VISIBLE);
                }

                tvNotes.setText(incident.getNotes());
                // Empty notes hide the notes view so it takes no space.
                if (incident.getNotes().length() == 0) {
                    tvNotes.setVisibility(View.GONE);
                } else {
                    tvNotes.setVisibility(View.VISIBLE);
                }

                // generate date / time
                long now = System.currentTimeMillis();
                // This pattern matches the one used when comments are written below; a date that
                // does not parse leaves convertedDate null and the date view empty.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date convertedDate = null;
                try {
                    convertedDate = formatter.parse(incident.getDateTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Produces abbreviated relative text such as minutes or hours ago, with one second
                // as the smallest unit shown.
                CharSequence relativeTimeDate = convertedDate == null ? "" : DateUtils.getRelativeTimeSpanString(
                        convertedDate.getTime(), now, DateUtils.SECOND_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);

                tvDateTime.setText("" + relativeTimeDate);

                // generate incident main image
                if (incident.getUserPhotoUrl() == null) {
                    ivUser.setImageDrawable(ContextCompat.getDrawable(IncidentRecommendationsAdd.this, R.drawable.ic_account_circle_black_36dp));
                } else {
                    Glide.with(IncidentRecommendationsAdd.this).load(incident.getUserPhotoUrl()).into(ivUser);
                }
                // A URL without the bucket prefix gets a transparent placeholder. A URL equal to
                // storageBucket + incidentsFolder + "a.jpg" is reduced to "a.jpg" and loaded from
                // mStorageRef through FirebaseImageLoader.
                if (incident.getImageUrl().indexOf(storageBucket) < 0) {
                    ivIncident.setImageDrawable(ContextCompat.getDrawable(IncidentRecommendationsAdd.this, R.drawable.app_transparent_space_10));
                } else {
                    // retrieve stored image
                    String filename = incident.getImageUrl().replace(storageBucket + incidentsFolder, "");
                    StorageReference storageRef = mStorageRef.child(filename);
                    // display image
                    Display display = getWindowManager().getDefaultDisplay();
                    Point point = new Point();
                    display.getSize(point);
                    // The image is loaded as a square of the screen width, for example 1080 by
                    // 1080 pixels on a 1080-pixel-wide screen, and centerCrop fills that square.
                    int screenWidth = point.x;
                    Glide.with(IncidentRecommendationsAdd.this)
                            .using(new FirebaseImageLoader())
                            .load(storageRef)
                            .override(screenWidth, screenWidth) // resizes the image to these dimensions (in pixel). does not respect aspect ratio
                            .centerCrop()
                            .crossFade()
                            .into(ivIncident);
                }
                // listen for clicks to go back to previous intent
                ivIncident.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // leave activity
                        finish();
                    }
                });
            }

            // A failed read is ignored, leaving the header unfilled.
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

        // init layout manager
        mLinearLayoutManager = new LinearLayoutManager(this);
        mLinearLayoutManager.setStackFromEnd(true);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // load dropdown with types of recommendations
        Spinner recommendationTypeSpinner = (Spinner) findViewById(R.id.recommendationType);
        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> recommendationTypeAdapter = ArrayAdapter.createFromResource(this,
                R.array.recommendation_types_array, R.layout.spinner_item); // initial spinner content with a title
        // Specify the layout to use when the list of choices appears
        recommendationTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        recommendationTypeSpinner.setAdapter(recommendationTypeAdapter);
        // Keeps commentType and the visible resource row in step with the chosen type.
        recommendationTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // An item was selected. You can retrieve the selected item using parent.getItemAtPosition(pos)
                recommendationTypeSelected = (String) parent.getSelectedItem();

                LinearLayout llTreatment = (LinearLayout) findViewById(R.id.llTreatment);
                LinearLayout llStore = (LinearLayout) findViewById(R.id.llStore);
                LinearLayout llContact = (LinearLayout) findViewById(R.id.llContact);

                // A label outside the four cases leaves commentType and all three rows as they
                // were.
                switch (recommendationTypeSelected) {
                    case "Treatment":
                        commentType = "treatments";
                        llTreatment.setVisibility(View.VISIBLE);
                        llStore.setVisibility(View.GONE);
                        llContact.setVisibility(View.GONE);
                        break;
                    case "Store":
                        commentType = "stores";
                        llTreatment.setVisibility(View.GONE);
                        llStore.setVisibility(View.VISIBLE);
                        llContact.setVisibility(View.GONE);
                        break;
                    case "Contact":
                        commentType = "contacts";
                        llTreatment.setVisibility(View.GONE);
                        llStore.setVisibility(View.GONE);
                        llContact.setVisibility(View.VISIBLE);
                        break;
                    // The placeholder item clears commentType and hides every resource row; the
                    // send handler refuses this choice.
                    case "Select one":
                        commentType = "";
                        llTreatment.setVisibility(View.GONE);
                        llStore.setVisibility(View.GONE);
                        llContact.setVisibility(View.GONE);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // load dropdown with available treatments
        final List<String> treatmentsList = new ArrayList<String>();
        // Names and ids are appended in the same loop, so index i of each list describes the same
        // treatment and a spinner position indexes both.
        final List<String> treatmentIdsList = new ArrayList<String>();
        // Reads the treatments once; each child is mapped to ResourceTreatment and its name and id
        // appended.
        mDatabaseRef.child("resources/treatments/").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    ResourceTreatment data = postSnapshot.getValue(ResourceTreatment.class);
                    treatmentsList.add(data.getName());
                    treatmentIdsList.add(data.getTreatment_id());
                }
                // The adapter is assigned further down in onCreate, but this callback only runs
                // afterwards, so the adapter exists here.
                recommendationTreatmentAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        Spinner recommendationTreatmentSpinner = (Spinner) findViewById(R.id.recommendationTreatment);
        // The adapter holds treatmentsList itself, which is empty until the read above completes.
        recommendationTreatmentAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, treatmentsList);
        recommendationTreatmentAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        recommendationTreatmentSpinner.setAdapter(recommendationTreatmentAdapter);
        recommendationTreatmentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // An item was selected. You can retrieve the selected item using parent.getItemAtPosition(pos)
                resourceId = treatmentIdsList.get(position);
                resourceName = treatmentsList.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // load dropdown with available stores
        final List<String> storesList = new ArrayList<String>();
        final List<String> storeIdsList = new ArrayList<String>();
        // Same single read and parallel name/id lists as the treatments, for stores.
        mDatabaseRef.child("resources/stores/").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    ResourceStore data = postSnapshot.getValue(ResourceStore.class);
                    storesList.add(data.getName());
                    storeIdsList.add(data.getStore_id());
                }
                // The store spinner stays empty until this notify runs.
                recommendationStoreAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        Spinner recommendationStoreSpinner = (Spinner) findViewById(R.id.recommendationStore);
        recommendationStoreAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, storesList);
        recommendationStoreAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        recommendationStoreSpinner.setAdapter(recommendationStoreAdapter);
        // Store selection records the id and name at the chosen position.
        recommendationStoreSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // An item was selected. You can retrieve the selected item using parent.getItemAtPosition(pos)
                resourceId = storeIdsList.get(position);
                resourceName = storesList.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // load dropdown with available contacts
        final List<String> contactsList = new ArrayList<String>();
        final List<String> contactIdsList = new ArrayList<String>();
        // Same single read and parallel name/id lists, for contacts.
        mDatabaseRef.child("resources/contacts/").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    ResourceContact data = postSnapshot.getValue(ResourceContact.class);
                    contactsList.add(data.getName());
                    contactIdsList.add(data.getContact_id());
                }
                recommendationContactAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        Spinner recommendationContactSpinner = (Spinner) findViewById(R.id.recommendationContact);
        recommendationContactAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, contactsList);
        recommendationContactAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        recommendationContactSpinner.setAdapter(recommendationContactAdapter);
        // Contact selection records the id and name at the chosen position.
        recommendationContactSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // An item was selected. You can retrieve the selected item using parent.getItemAtPosition(pos)
                resourceId = contactIdsList.get(position);
                resourceName = contactsList.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // listen for send recommendation button
        mSendRecommendationButton = (Button) findViewById(R.id.sendRecommendationButton);
        // Builds and saves one comment per click and then shows the comment list.
        mSendRecommendationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // prepare message
                String message = "";
                // The message text comes from the chosen type's spinner, for example type "Store"
                // with item "Shop A" gives "Try Shop A".
                switch (recommendationTypeSelected) {
                    case "Treatment":
                        Spinner recommendationTreatment = (Spinner) findViewById(R.id.recommendationTreatment);
                        // The message and resourceId are both read from the spinner of the chosen
                        // type; an empty spinner sends nothing.
                        if (recommendationTreatment.getSelectedItem() == null) return;
                        message = "Check out " + recommendationTreatment.getSelectedItem().toString();
                        // resourceId is re-read from this spinner because the other resource
                        // spinners' listeners may have overwritten it last.
                        resourceId = treatmentIdsList.get(recommendationTreatment.getSelectedItemPosition());
                        break;
                    case "Store":
                        Spinner recommendationStore = (Spinner) findViewById(R.id.recommendationStore);
                        if (recommendationStore.getSelectedItem() == null) return;
                        message = "Try " + recommendationStore.getSelectedItem().toString();
                        resourceId = storeIdsList.get(recommendationStore.getSelectedItemPosition());
                        break;
                    case "Contact":
                        Spinner recommendationContact = (Spinner) findViewById(R.id.recommendationContact);
                        if (recommendationContact.getSelectedItem() == null) return;
                        message = "Contact " + recommendationContact.getSelectedItem().toString();
                        resourceId = contactIdsList.get(recommendationContact.getSelectedItemPosition());
                        break;
                    // The placeholder type shows an error message and returns before anything is
                    // written.
                    case "Select one":
                        findViewById(R.id.errors).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.errors)).setText("Select a type of recommendation above");
                        return;
                }

                // prepare comment
                String lat = "", lng = "", dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
                // Negated epoch millis make newer comments sort first in ascending order; a
                // comment at 2000 ms gets -2000, which comes before -1000 for one at 1000 ms.
                long negDateTime = -1 * new Date().getTime(); // to sort by descending order

                // The location is read only when fine or coarse location permission is granted.
                // Without either permission lat and lng stay empty strings and the comment is still
                // saved.
                if (ActivityCompat.checkSelfPermission(view.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        || ActivityCompat.checkSelfPermission(view.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                    // The location is refreshed only while the client is connected; otherwise the
                    // value cached by onConnected is used.
                    if (mGoogleApiClient.isConnected()) mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                    if (mLastLocation != null) {
                        lat = String.valueOf(mLastLocation.getLatitude());
                        lng = String.valueOf(mLastLocation.getLongitude());
                    }
                }

                // push the comment, it will appear in the list
                String key = mDatabaseRef.child(COMMENTS_CHILD + incidentKey).push().getKey();
                // The photo URL is converted to text only when present, otherwise null is stored.
                IncidentComment incidentComment = new IncidentComment(
                        user.getUid(),
                        user.getDisplayName(),
                        user.getEmail(),
                        user.getPhotoUrl() != null
                                ? user.getPhotoUrl().toString() : null,
                        incidentKey,
                        incidentImageUrl,
                        message,
                        commentType,
                        resourceId,
                        lat,
                        lng,
                        dateTime,
                        negDateTime
                );
                // The map form of the comment is what both paths receive.
                Map<String, Object> commentValues = incidentComment.toMap();

                // save the list in one go
                Map<String, Object> childUpdates = new HashMap<>();
                // Both entries share the push key, so incident "k1", user "u1" and key "p" write
                // "incident-comments/k1/p" and "user-comments/u1/p".
                childUpdates.put(COMMENTS_CHILD + "/" + incidentKey + "/" + key, commentValues);
                childUpdates.put(USER_COMMENTS_CHILD + "/" + user.getUid() + "/" + key, commentValues);
                // One multi-path update writes both copies together; the result is not awaited
                // before the steps below run.
                mDatabaseRef.updateChildren(childUpdates);

                // track event
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(view.getContext());
                // Logs the send event with no parameters.
                mFirebaseAnalytics.logEvent(SENT_INCIDENT_RECOMMENDATION, null);

                // play sound
                mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.sound_recommendation);
                // Releasing on completion frees each player once its sound finishes.
                mediaPlayer.setOnCompletionListener(MediaPlayer::release);
                mediaPlayer.start();

                // The toast appears right after the write is requested, not after the server
                // confirms it.
                Toast.makeText(getApplicationContext(), "Recommendation successful", Toast.LENGTH_SHORT).show();

                // start display comments activity
                Intent myIntent = new Intent(view.getContext(), IncidentComments.class);
                // Opens the comment list for the same incident with "scroll-down" set, without a
                // transition animation; this screen stays on the back stack.
                myIntent.putExtra("incident-key", incidentKey);
                myIntent.putExtra("scroll-down", true);
                startActivityForResult(myIntent, 0);
                overridePendingTransition(0, 0);
                // end display comments activity
            }
        });
    }

    /**
     * Caches the last known location once connected, but only if fine or coarse location
     * permission is granted.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        }
    }

    /**
     * A suspended connection needs no handling; the send handler checks isConnected before reading
     * a new location.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Delegates to the base class; request code 0 from the comment list gets no special handling.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Failures are left to enableAutoManage, which lets Play services try to resolve them.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Returning false means this screen shows no options menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }
}
