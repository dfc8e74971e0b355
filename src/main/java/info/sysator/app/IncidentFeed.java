/*
 * Shows a live feed of reported incidents read from the database's incidents node, one row per
 * incident, and lets a signed-in user open an incident's comments with a tap or like it with a
 * long press or double tap. onCreate sends a signed-out user to the sign-in screen, builds a
 * location client that onStart and onStop connect and disconnect, and wires a
 * FirebaseRecyclerAdapter whose populateViewHolder fills each row and attaches a live like-count
 * listener. RecyclerTouchListener turns touches into ClickListener calls. A like first reads the
 * user's own like record for the pressed incident and calls likeButtonClick only when that record
 * is empty; likeButtonClick writes the like under both the incident and the user in one update.
 * The database root, the last location and the key of the pressed incident are fields shared
 * between these steps.
 */
package info.sysator.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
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
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The activity is its own connection and failure listener, so the location client reports to
 * onConnected, onConnectionSuspended and onConnectionFailed below.
 */
public class IncidentFeed extends BottomBarMenu
        implements
        GoogleApiClient.OnConnectionFailedListener,
        GoogleApiClient.ConnectionCallbacks {

    private static final String TAG = "IncidentFeed";

    /**
     * Top-level database node whose children the adapter lists, one row per child.
     */
    public static final String INCIDENTS_CHILD = "incidents";
    /**
     * Under this node each incident key holds one child per like, and the row's like count is that
     * child count.
     */
    public static final String INCIDENT_LIKES_CHILD = "incident-likes";
    /**
     * Likes are grouped here by user id and then by incident key; any child under a pair means
     * that user already liked that incident.
     */
    public static final String USER_LIKES_CHILD = "user-likes";

    /**
     * Together with storageBucket this forms the prefix stripped from an incident's image URL to
     * get the object path under mStorageRef.
     */
    private static final String incidentsFolder = "incidents/images/";

    /**
     * Image URLs that do not contain this value get a transparent placeholder instead of a
     * download.
     */
    private static final String storageBucket = "gs://project-6471864684453287397.appspot.com/";

    private RecyclerView mIncidentRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    private ProgressBar mProgressBar;

    private FirebaseRecyclerAdapter<Incident, IncidentViewHolder>
            mFirebaseAdapter;

    private DatabaseReference mDatabaseRef;
    private DatabaseReference mUserLikesDatabaseRef;

    private FirebaseAuth mFirebaseAuth;
    private FirebaseUser mFirebaseUser;

    private FirebaseStorage mFirebaseStorage;
    private StorageReference mStorageRef;

    /**
     * Last known device location; set in onConnected and refreshed in likeButtonClick, and it
     * stays null when no fix is available.
     */
    private Location mLastLocation;
    private GoogleApiClient mGoogleApiClient;

    /**
     * Key of the incident last long-pressed or double-tapped; set in onLongClick and read by
     * likeButtonClick, so a like goes to the most recently pressed row.
     */
    private String incidentKey;
    /**
     * Child count of the user's like record for incidentKey, from the most recent check.
     */
    private long mUserLikesCount;

    /**
     * Fetched in the tap and like handlers just before each event is logged.
     */
    private FirebaseAnalytics mFirebaseAnalytics;
    private static final String VIEW_INCIDENT_FEED = "view_incident_feed";
    private static final String SENT_INCIDENT_LIKE = "sent_incident_like";

    /**
     * Holds the views of one layout_incident_item row. The adapter reuses holders across
     * incidents, so likesRef and likesListener keep the subscription that must be removed when the
     * row is bound to another incident.
     */
    public static class IncidentViewHolder extends RecyclerView.ViewHolder {
        public TextView tvUserName;
        public LinearLayout llPestCrop;
        public TextView tvPest;
        public TextView tvCrop;
        public TextView tvAffecting;
        public TextView tvNotes;
        public ImageView ivUser;
        public ImageView ivIncident;
        public TextView tvDateTime;
        public TextView tvLikes;
        // The like count listener of the incident the row shows
        public DatabaseReference likesRef;
        public ValueEventListener likesListener;

        /**
         * Finds each child view once per holder, so binding does not search the layout again.
         */
        public IncidentViewHolder(View v) {
            super(v);
            tvUserName = (TextView) itemView.findViewById(R.id.tvUserName);
            llPestCrop = (LinearLayout) itemView.findViewById(R.id.llPestCrop);
            tvCrop = (TextView) itemView.findViewById(R.id.tvCrop);
            tvPest = (TextView) itemView.findViewById(R.id.tvPest);
            tvAffecting = (TextView) itemView.findViewById(R.id.tvAffecting);
            tvNotes = (TextView) itemView.findViewById(R.id.tvNotes);
            ivUser = (ImageView) itemView.findViewById(R.id.ivUser);
            ivIncident = (ImageView) itemView.findViewById(R.id.ivIncident);
            tvDateTime = (TextView) itemView.findViewById(R.id.tvDateTime);
            tvLikes = (TextView) itemView.findViewById(R.id.tvLikes);
        }
    }



    /**
     * Runs after mGoogleApiClient connects and reads the last known location only when fine or
     * coarse permission is granted; without either, mLastLocation keeps its previous value,
     * possibly null.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {

        int mPermissionRequestPrecise = ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION);
        int mPermissionRequestCoarse = ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION);

        if ((mPermissionRequestPrecise == PackageManager.PERMISSION_GRANTED) || (mPermissionRequestCoarse == PackageManager.PERMISSION_GRANTED)) {
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        }
    }

    /**
     * Only logs; nothing here reconnects the client.
     */
    @Override
    public void onConnectionSuspended(int cause) {
        Log.i(TAG, "Location services suspended. Please reconnect.");
    }

    /**
     * Only logs the result; no retry is made.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(TAG, "onConnectionFailed:" + connectionResult);
    }

    /**
     * The client connects while the screen is started and disconnects in onStop, so onConnected
     * can run again after each restart.
     */
    @Override
    protected void onStart() {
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

        setContentView(R.layout.activity_incident_feed);

        // Bottom bar setup comes from the BottomBarMenu superclass and is passed this screen's
        // "community" name.
        setupBottomBarMenu("community");

        mFirebaseAuth = FirebaseAuth.getInstance();
        mFirebaseUser = mFirebaseAuth.getCurrentUser();

        mFirebaseStorage = FirebaseStorage.getInstance();
        // Row images are resolved as children of this folder reference.
        mStorageRef = mFirebaseStorage.getReferenceFromUrl(storageBucket + incidentsFolder);

        // A signed-out user is sent to sign-in before any client, view or adapter is created, so
        // everything after this branch may use mFirebaseUser as non-null.
        if (mFirebaseUser == null) {
            // Not signed in, launch the Sign In activity
            startActivity(new Intent(this, WelcomeActivityGoogle.class));
            finish();
            return;
        } else {

            // Built once per activity; enableAutoManage ties the client to this activity, and
            // onStart and onStop also connect and disconnect it.
            if (mGoogleApiClient == null) {
                mGoogleApiClient = new GoogleApiClient.Builder(this)
                        .enableAutoManage(this /* FragmentActivity */,
                                this /* OnConnectionFailedListener */)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .addApi(LocationServices.API)
                        .build();
            }

            mProgressBar = (ProgressBar) findViewById(R.id.progressBar);

            mIncidentRecyclerView= (RecyclerView) findViewById(R.id.incidentRecyclerView);
            mIncidentRecyclerView.setHasFixedSize(true);
            mLinearLayoutManager = new LinearLayoutManager(this);
            // With reverse layout the last adapter item is drawn at the top, so the incidents
            // listed last by the adapter appear first.
            mLinearLayoutManager.setReverseLayout(true);
            mLinearLayoutManager.setStackFromEnd(true);
            mIncidentRecyclerView.setLayoutManager(mLinearLayoutManager);

            mDatabaseRef = FirebaseDatabase.getInstance().getReference();


            // The adapter keeps one item per child of the incidents node, turns each into an
            // Incident and binds it through populateViewHolder into a layout_incident_item row.
            mFirebaseAdapter = new
                FirebaseRecyclerAdapter<Incident, IncidentViewHolder>(
                                    Incident.class,
                                    R.layout.layout_incident_item,
                                    IncidentViewHolder.class,
                                    mDatabaseRef.child(INCIDENTS_CHILD))
            {

                // Runs on every bind, including when a recycled row is given a different incident,
                // so each branch below sets the visibility of the views it relies on.
                @Override
                protected void populateViewHolder(
                        final IncidentViewHolder viewHolder,
                        Incident incident,
                        int position)
                    {

                        // A row being bound means data has arrived, so the progress spinner is
                        // hidden.
                        mProgressBar.setVisibility(ProgressBar.INVISIBLE);
                        viewHolder.tvUserName.setText(incident.getUserName());

                        viewHolder.tvPest.setText(incident.getPest());
                        viewHolder.tvCrop.setText(incident.getCrop());

                        // The separate pest and crop views are used only when both values are
                        // non-empty; otherwise a one-line summary is written into tvPest and the
                        // other views are hidden.
                        if(
                            (incident.getCrop().length() == 0) ||
                            (incident.getPest().length() == 0)
                        ) {


                            viewHolder.llPestCrop.setVisibility(View.VISIBLE);
                            // Without an incident type there is nothing to summarize, so the whole
                            // pest and crop block is hidden.
                            if (incident.getIncidentType() == null)
                            {
                                viewHolder.llPestCrop.setVisibility(View.GONE);
                            } else {

                                if(incident.getCrop().length() != 0) {
                                    // Crop "Maize" with an empty pest and type "Fungal" reads
                                    // "Maize affected by a Fungal problem".
                                    viewHolder.tvPest.setText(incident.getCrop() + " affected by a " + incident.getIncidentType() + " problem");
                                    viewHolder.tvAffecting.setVisibility(View.GONE);
                                    viewHolder.tvCrop.setVisibility(View.GONE);
                                } else if(incident.getPest().length() != 0) {
                                    // Pest "Aphids" with an empty crop and type "Insect" reads
                                    // "Insect problem with Aphids".
                                    viewHolder.tvPest.setText(incident.getIncidentType() + " problem with " + incident.getPest());
                                    viewHolder.tvAffecting.setVisibility(View.GONE);
                                    viewHolder.tvCrop.setVisibility(View.GONE);
                                } else if((incident.getIncidentType() != null) && (incident.getIncidentType().length() > 0)) {
                                    viewHolder.tvPest.setText(incident.getIncidentType() + " incident reported");
                                    viewHolder.tvAffecting.setVisibility(View.GONE);
                                    viewHolder.tvCrop.setVisibility(View.GONE);
                                } else {
                                    viewHolder.llPestCrop.setVisibility(View.GONE);
                                }
                            }


                        } else {
                            // Both values set: views that an earlier incident on this recycled row
                            // may have hidden are shown again.
                            viewHolder.llPestCrop.setVisibility(View.VISIBLE);
                            viewHolder.tvAffecting.setVisibility(View.VISIBLE);
                            viewHolder.tvCrop.setVisibility(View.VISIBLE);
                        } // if end

                        // Display the notes value if exists

                        viewHolder.tvNotes.setText(incident.getNotes());

                        // Empty notes are hidden so they take no space in the row.
                        if (incident.getNotes().length() == 0) {
                            viewHolder.tvNotes.setVisibility(View.GONE);
                        } else {
                            viewHolder.tvNotes.setVisibility(View.VISIBLE);
                        }

                        long now = System.currentTimeMillis();
                        CharSequence ago;
                        // The stored text must match this pattern: four-digit year, month and day,
                        // then 24-hour hours, minutes and seconds, read in the device's time zone.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date convertedDate = null;
                        try {
                            // A parse failure leaves convertedDate null and only prints the stack
                            // trace.
                            convertedDate = simpleDateFormat.parse(incident.getDateTime());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        // Relative to now at one-second resolution with abbreviated units, so a
                        // post from five minutes ago shows a short form such as "5 min. ago".
                        // A date that does not parse shows no time.
                        ago = convertedDate == null ? "" : DateUtils.getRelativeTimeSpanString(convertedDate.getTime(), now, DateUtils.SECOND_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
                        // Concatenation turns the CharSequence into plain text for the view.
                        viewHolder.tvDateTime.setText(""+ago);

                        // read the like count updates
                        DatabaseReference likesRef = mDatabaseRef.child(INCIDENT_LIKES_CHILD + "/" +incident.getKey());
                        // A reused row stops counting the likes of the incident it showed before
                        if (viewHolder.likesListener != null) {
                            viewHolder.likesRef.removeEventListener(viewHolder.likesListener);
                        }
                        // Keeping the reference lets the next bind of this holder remove exactly
                        // this listener.
                        viewHolder.likesRef = likesRef;

                        // The listener fires once with the current likes and again whenever a like
                        // under the incident is added or removed, updating tvLikes in place.
                        viewHolder.likesListener = likesRef.addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {

                                // We just need a count of likes
                                long incidentLikesCount = dataSnapshot.getChildrenCount();

                                // Singular only for exactly one: 0 shows "0 likes", 1 shows "1
                                // like " and 5 shows "5 likes".
                                if(incidentLikesCount == 1) {
                                    viewHolder.tvLikes.setText(incidentLikesCount + " like ");
                                } else {
                                    viewHolder.tvLikes.setText(incidentLikesCount + " likes");
                                }
                            }

                            // A cancelled read leaves the previous like text in place.
                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                            }
                        });

                        // Info feed: user photo
                        if (incident.getUserPhotoUrl() == null) {
                            // Setting the icon explicitly replaces any photo this recycled row
                            // showed for an earlier incident.
                            viewHolder.ivUser.setImageDrawable(ContextCompat.getDrawable(IncidentFeed.this, R.drawable.ic_account_circle_black_36dp));
                        } else {
                            // Glide loads the photo in the background, scales it to fit and fades
                            // it in.
                            Glide.with(IncidentFeed.this)
                                    .load(incident.getUserPhotoUrl())
                                    .fitCenter()
                                    .crossFade()
                                    .into(viewHolder.ivUser);
                        }

                        // Info feed: incident photo from Firebase storage, if available
                        Log.d(TAG, "PRE IMAGE URL:" + incident.getImageUrl());

                      // check that the incident image URL points into the storage bucket
                        if (incident.getImageUrl().indexOf(storageBucket) < 0) {
                              // if there is no incident picture - load a transparent placeholder into the viewholder!
                              viewHolder.ivIncident.setImageDrawable(
                                      ContextCompat.getDrawable(IncidentFeed.this, R.drawable.app_transparent_space_10)
                              );
                          } else { // there is a picture - try to retrieve it
                            // Removing the bucket and folder prefix leaves the object path under
                            // mStorageRef, so a URL ending in the prefix plus "photo1.jpg" becomes
                            // "photo1.jpg".
                            String imageURLSuffix = incident.getImageUrl();
                            imageURLSuffix = imageURLSuffix.replace(storageBucket + incidentsFolder, "");
                            StorageReference storageReference = mStorageRef.child(imageURLSuffix);

                            // The image is requested square at the display width in pixels; a
                            // 1080-pixel-wide display asks for 1080 by 1080, then the picture is
                            // center-cropped.
                            Display display = getWindowManager().getDefaultDisplay();
                            Point size = new Point();
                            display.getSize(size);
                            int width = size.x;

                            // FirebaseImageLoader lets Glide fetch from a StorageReference rather
                            // than a web URL.
                            Glide.with(IncidentFeed.this)
                                    .using(new FirebaseImageLoader())
                                    .load(storageReference)
                                    .override(width, width)
                                    .centerCrop()
                                    .crossFade()
                                    .into(viewHolder.ivIncident);
                            Log.d(TAG, "IMAGE URL:" + incident.getImageUrl());
                            Log.d(TAG, "IMAGE REF:" + storageReference);
                        } // if else end
                    }
            };

            // On each insertion this observer decides whether the list should jump to the new
            // incident.
            mFirebaseAdapter.registerAdapterDataObserver(
                    new RecyclerView.AdapterDataObserver() {
                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    super.onItemRangeInserted(positionStart, itemCount);
                    // On first load nothing is fully visible, so -1 scrolls to the insert. With 10
                    // items, a new one at position 9 and position 8 last fully visible, it scrolls
                    // to 9; if position 3 is last visible, the user stays put.
                    int incidentCount = mFirebaseAdapter.getItemCount();
                    int lastVisiblePosition =
                            mLinearLayoutManager.findLastCompletelyVisibleItemPosition();
                    // If the recycler view is initially being loaded or the
                    // user is at the end of the list, scroll to show the
                    // newly added incident.
                    if (lastVisiblePosition == -1 ||
                            (positionStart >= (incidentCount - 1) && lastVisiblePosition ==
                                    (positionStart - 1))) {
                        mIncidentRecyclerView.scrollToPosition(positionStart);
                    }
                }
            });


            // The layout manager is set a second time with the same instance before the adapter is
            // attached.
            mIncidentRecyclerView.setLayoutManager(mLinearLayoutManager);
            mIncidentRecyclerView.setAdapter(mFirebaseAdapter);
            // The touch listener only watches gestures, so scrolling still works, and reports each
            // one through the ClickListener below.
            mIncidentRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(this, mIncidentRecyclerView, new ClickListener() {
            // Logs a feed-view event, then opens IncidentComments for the tapped row, passing its
            // database key as the "incident-key" extra. overridePendingTransition(0, 0) switches
            // off the opening animation, and request code 0 comes back to onActivityResult.
            @Override
            public void onClick(View view, int position) {

                // Obtain the FirebaseAnalytics instance.
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
                mFirebaseAnalytics.logEvent(VIEW_INCIDENT_FEED, null);

                Intent myIntent = new Intent(view.getContext(), IncidentComments.class);
                myIntent.putExtra("incident-key", mFirebaseAdapter.getRef(position).getKey());

                startActivityForResult(myIntent,0);
                overridePendingTransition(0, 0);

            }

            // Stores the pressed incident's key in incidentKey, then reads user-likes for this
            // user and that key once; only an empty record leads to likeButtonClick.
            @Override
            public void onLongClick(View view, int position) {
                // Check if user already liked this incident and if not, add a like with current incident-key

                incidentKey = mFirebaseAdapter.getRef(position).getKey();

                // Check if user already liked this incident
                mUserLikesDatabaseRef = FirebaseDatabase.getInstance().getReference()
                        .child(USER_LIKES_CHILD)
                        .child(mFirebaseUser.getUid()+"/"+incidentKey);

                ValueEventListener userLikeListener = new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        // Counts this user's like entries under the incident; a single earlier
                        // like makes it 1 and stops another like.
                        mUserLikesCount = dataSnapshot.getChildrenCount();

                        // Check if the user already liked the incident

                        if(mUserLikesCount > 0) {
                        // The user already liked the incident, do nothing
                        } else {
                        // The user has not yet liked the incident, let's add a like
                            likeButtonClick(view);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // Getting Post failed, log a message
                        Log.w(TAG, "loadPost:onCancelled", databaseError.toException());
                    }
                };
                // A single-value listener is removed after its first result, so later writes,
                // including the like about to be added, do not trigger it again.
                mUserLikesDatabaseRef.addListenerForSingleValueEvent(userLikeListener);

            }

            // A double tap takes the same path as a long press and likes the incident.
            @Override
            public void onDoubleTap(View view, int position) {
                onLongClick(view, position);
            }
        }));
        } // if else user exists

    } // onCreate

    /**
     * Builds an IncidentLike for the current user and incidentKey with a fresh push key, the local
     * date string, a negated timestamp and the last location when permitted, then writes it to two
     * paths in one update. incidentKey must be set before the call, as onLongClick does.
     */
    public void likeButtonClick(View view) {

        String latitude = "";
        String longitude = "";

        // Formatted with the default locale in the same pattern the feed parses.
        String incidentDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        // The milliseconds are negated, so a later like gets a smaller value and an ascending sort
        // on this field lists the newest first.
        long incidentTimestamp = -1 * new Date().getTime();

        // Get location details if permissions granted
        int mPermissionRequestPrecise = ActivityCompat.checkSelfPermission(view.getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION);
        // Either permission is enough to read the location.
        int mPermissionRequestCoarse = ActivityCompat.checkSelfPermission(view.getContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION);

        // Without either location permission the like is written with empty latitude and
        // longitude strings.
        if ((mPermissionRequestPrecise == PackageManager.PERMISSION_GRANTED) || (mPermissionRequestCoarse == PackageManager.PERMISSION_GRANTED)) {

            // The location is refreshed only while the client is connected; otherwise the value
            // from onConnected or an earlier like is used.
            if (mGoogleApiClient.isConnected()) mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

            if (mLastLocation != null) {

                latitude = String.valueOf(mLastLocation.getLatitude());
                longitude = String.valueOf(mLastLocation.getLongitude());

            } // if loc not null
            // else leave long and lat = ""
        } // if permissions end

        // push().getKey() makes a unique key locally without writing anything; the same key is
        // used in both paths below, so the two copies match.
        String key = mDatabaseRef.child("incident-likes/" +incidentKey).push().getKey();
        IncidentLike incidentLike = new IncidentLike(
                mFirebaseUser.getUid(),
                mFirebaseUser.getDisplayName(),
                mFirebaseUser.getEmail(),
                mFirebaseUser.getPhotoUrl() == null ? null : mFirebaseUser.getPhotoUrl().toString(),
                key,
                incidentKey,
                latitude,
                longitude,
                incidentDate,
                incidentTimestamp
        );

        // The same map is written to both locations.
        Map<String, Object> incidentLikeValues = incidentLike.toMap();

        Map<String, Object> childUpdates = new HashMap<>();
        // Copy under the incident; rows count the children here to show the like total.
        childUpdates.put("/" + INCIDENT_LIKES_CHILD + "/" + incidentKey + "/" + key, incidentLikeValues);

        // Copy under the user; onLongClick checks this path before liking.
        childUpdates.put("/" + USER_LIKES_CHILD + "/" + mFirebaseUser.getUid() + "/" + incidentKey + "/" + key, incidentLikeValues);

        // A single updateChildren call applies both paths together. Its result is not observed.
        mDatabaseRef.updateChildren(childUpdates);


        mFirebaseAnalytics = FirebaseAnalytics.getInstance(view.getContext());
        mFirebaseAnalytics.logEvent(SENT_INCIDENT_LIKE, null);


        // Enabling sound effects on the view lets the click sound play, subject to the system
        // sound setting.
        view.setSoundEffectsEnabled(true);
        view.playSoundEffect(SoundEffectConstants.CLICK);

    } // function end

    /**
     * Only logs the result coming back from IncidentComments.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode);
    }

    /**
     * Callbacks RecyclerTouchListener uses to report a gesture with the touched row view and its
     * adapter position.
     */
    public interface ClickListener {
        void onClick(View view, int position);
        void onLongClick(View view, int position);
        void onDoubleTap(View view, int position);
    }

    /**
     * Feeds every RecyclerView touch event to a GestureDetector and maps each recognized gesture
     * to the row under the touch point; touches outside any row report nothing.
     */
    private class RecyclerTouchListener implements RecyclerView.OnItemTouchListener{

        private GestureDetector gestureDetector;
        private IncidentFeed.ClickListener clickListener;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, IncidentFeed.ClickListener clickListener) {
            this.clickListener = clickListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    // Told only once no second tap followed, so a double tap opens nothing.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && clickListener != null) {
                        clickListener.onClick(child, recyclerView.getChildAdapterPosition(child));
                    }
                    return true;
                }
                @Override
                public void onLongPress(MotionEvent e) {
                    // Fires once the finger has stayed down past the detector's long-press
                    // timeout.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && clickListener != null) {
                        clickListener.onLongClick(child, recyclerView.getChildAdapterPosition(child));
                    }
                    super.onLongPress(e);
                }
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    // Reported on the second tap of a double tap; onSingleTapConfirmed is not
                    // called for either tap.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && clickListener != null) {
                        clickListener.onDoubleTap(child, recyclerView.getChildAdapterPosition(child));
                    }
                    return super.onDoubleTap(e);
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

            // The detector sees every event and itself tells the listener of a tap, long press or
            // double tap over an item.
            gestureDetector.onTouchEvent(e);
            // Returning false never claims the gesture, so the RecyclerView keeps scrolling and
            // onTouchEvent below receives no events.
            return false;
        }

        /**
         * Left empty because this listener never intercepts.
         */
        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        /**
         * Nothing to track; the detector gets its events from onInterceptTouchEvent alone.
         */
        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }
    
    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen
    }

} // Class IncidentFeed end
