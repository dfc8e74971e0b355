/*
 * Shows one incident, chosen by the "incident-key" intent extra, with its author, pest/crop
 * summary, notes, relative time and image, plus the newest comment and live like and comment
 * counts. onCreate reads the incident once from the database and binds a FirebaseRecyclerAdapter
 * trimmed to the last comment. It also attaches three value listeners whose child counts drive the
 * labels and the like icon, and onDestroy detaches them. A like can come from the button, a long
 * press on the image, or a long press or double tap on the comment row. Each of these calls
 * likeButtonClick only while mUserLikesCount is zero, and that method writes the same record to
 * two database paths. The Google API client is connected in onStart and disconnected in onStop so
 * the last known location can be attached to a like.
 */
package info.sysator.app;

import android.Manifest;
import android.content.Context;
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
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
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
 * Implements both GoogleApiClient callback interfaces itself, so the builder in onCreate can pass
 * this as the connection callbacks, the failure listener and the enableAutoManage listener.
 */
public class IncidentComments_COPY extends BottomBarMenu
        implements GoogleApiClient.OnConnectionFailedListener,
        GoogleApiClient.ConnectionCallbacks {

    private static final String TAG = "IncidentComments";
    /**
     * Top-level database node names. Likes and comments are stored per incident key beneath them,
     * while user-likes is split by user id first and then by incident key.
     */
    public static final String INCIDENTS_CHILD = "incidents";
    public static final String INCIDENT_COMMENTS_CHILD = "incident-comments";
    public static final String INCIDENT_LIKES_CHILD = "incident-likes";
    public static final String USER_LIKES_CHILD = "user-likes";

    /**
     * Prefix that marks images held in this app's storage. An image URL lacking it gets a
     * placeholder, and a URL containing it is reduced to a file name relative to incidentsFolder.
     */
    private static final String storageBucket = "gs://project-6471864684453287397.appspot.com/";
    private static final String incidentsFolder = "incidents/images/";
    private FirebaseStorage mFirebaseStorage;
    /**
     * Points at the incidents image folder. Individual images are resolved as children from the
     * file name left after the prefix is stripped.
     */
    private StorageReference mStorageRef;

    private DatabaseReference mDatabaseRef;
    private DatabaseReference mIncidentLikesDatabaseRef;
    private DatabaseReference mIncidentCommentsDatabaseRef;
    private DatabaseReference mUserLikesDatabaseRef;
    /**
     * Kept in fields so onDestroy can remove exactly the listener instances that onCreate added.
     */
    private ValueEventListener incidentLikesListener;
    private ValueEventListener userLikesListener;
    private ValueEventListener incidentCommentsListener;

    private ImageView ivIncident;
    private FirebaseUser user;
    /**
     * Child counts delivered by the value listeners. An mUserLikesCount above zero means the
     * current user already has a like on this incident, and every like entry point then does
     * nothing.
     */
    private long mIncidentLikesCount;
    private long mIncidentCommentsCount;
    private long mUserLikesCount;
    private ImageButton mSendButton;
    private RecyclerView mCommentRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    private FirebaseRecyclerAdapter<IncidentComment, CommentViewHolder>
            mFirebaseAdapter;
    private GoogleApiClient mGoogleApiClient;
    private Location mLastLocation;
    /**
     * A new player is created for each like, and each one releases itself when playback completes.
     */
    private MediaPlayer mediaPlayer;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Analytics event name logged after a like is written.
     */
    private static final String SENT_INCIDENT_LIKE = "sent_incident_like";
    private static final String SENT_INCIDENT_COMMENT = "sent_incident_comment";

    /**
     * Read from the intent in onCreate and used to build every database path on this screen.
     */
    private String incidentKey;
    /**
     * Filled in only when the incident read returns. The comment and recommend screens receive
     * this value, so if they are opened before that callback they receive null.
     */
    private String incidentImageUrl;

    /**
     * Connecting here and disconnecting in onStop ties location access to the time the screen is
     * visible. onConnected then caches the last known location.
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
    protected void onDestroy() {
        // The comment list and the count listeners follow the database until the screen is gone.
        mFirebaseAdapter.cleanup();
        mIncidentLikesDatabaseRef.removeEventListener(incidentLikesListener);
        mUserLikesDatabaseRef.removeEventListener(userLikesListener);
        mIncidentCommentsDatabaseRef.removeEventListener(incidentCommentsListener);
        super.onDestroy();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_incident_comments);

        // mAuth belongs to the parent class and is created here only if the parent has not already
        // set it.
        if (mAuth == null) {
            mAuth = FirebaseAuth.getInstance();
        }

        // Read once. Its uid is used for the user-likes path and inside every like record, so the
        // screen relies on a signed-in user.
        user = mAuth.getCurrentUser();

        // Google API client
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .enableAutoManage(this, this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }

        mDatabaseRef = FirebaseDatabase.getInstance()
                .getReference();

        // Reference storage
        mFirebaseStorage = FirebaseStorage.getInstance();
        // Image file names from the incident are resolved against this folder reference in the
        // load callback.
        mStorageRef = mFirebaseStorage.getReferenceFromUrl(storageBucket + incidentsFolder);

        Intent intent = getIntent();
        incidentKey = intent.getStringExtra("incident-key");
        Log.i(TAG, "Loading INCIDENT " + incidentKey);
        // A single read rather than a persistent listener, so later edits to the incident are not
        // shown while the screen stays open.
        mDatabaseRef.child(INCIDENTS_CHILD).child(incidentKey)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        Incident mIncident = dataSnapshot.getValue(Incident.class);
                        // When nothing is stored under the key, the screen closes before any view
                        // is filled.
                        if (mIncident == null) { finish(); return; }

                        incidentImageUrl = mIncident.getImageUrl();

                        ImageView ivUser = (ImageView) findViewById(R.id.ivUser);
                        TextView tvUserName = (TextView) findViewById(R.id.tvUserName);
                        ivIncident = (ImageView) findViewById(R.id.ivIncident);
                        LinearLayout llPestCrop = (LinearLayout) findViewById(R.id.llPestCrop);
                        TextView tvPest = (TextView) findViewById(R.id.tvPest);
                        TextView tvAffecting = (TextView) findViewById(R.id.tvAffecting);
                        TextView tvCrop = (TextView) findViewById(R.id.tvCrop);
                        TextView tvDateTime = (TextView) findViewById(R.id.tvDateTime);
                        TextView tvNotes = (TextView) findViewById(R.id.tvNotes);

                        tvUserName.setText(mIncident.getUserName());
                        tvCrop.setText(mIncident.getCrop());
                        tvPest.setText(mIncident.getPest());
                        // With both crop and pest set, the row shows them as they are. Otherwise
                        // the row is hidden when there is no incident type, and a single sentence
                        // replaces it when there is one. Example: crop "maize", empty pest and
                        // type "pest" give "maize affected by a pest problem", with the affecting
                        // and crop labels hidden.
                        if (mIncident.getCrop().length() != 0 && mIncident.getPest().length() != 0) {
                            llPestCrop.setVisibility(View.VISIBLE);
                        } else if (mIncident.getIncidentType() == null) {
                            llPestCrop.setVisibility(View.GONE);
                        } else {
                            if (mIncident.getCrop().length() != 0) {
                                tvPest.setText(mIncident.getCrop() + " affected by a "
                                        + mIncident.getIncidentType()
                                        + " problem");
                                tvAffecting.setVisibility(View.GONE);
                                tvCrop.setVisibility(View.GONE);
                            } else if (mIncident.getPest().length() != 0) {
                                tvPest.setText(mIncident.getIncidentType()
                                        + " problem with " + mIncident.getPest());
                                tvAffecting.setVisibility(View.GONE);
                                tvCrop.setVisibility(View.GONE);
                            } else if (mIncident.getIncidentType() != null
                                    && mIncident.getIncidentType().length() > 0) {
                                tvPest.setText(mIncident.getIncidentType()
                                        + " incident reported");
                                tvAffecting.setVisibility(View.GONE);
                                tvCrop.setVisibility(View.GONE);
                            } else {
                                llPestCrop.setVisibility(View.GONE);
                            }
                        }

                        tvNotes.setText(mIncident.getNotes());
                        // Empty notes hide the notes view entirely rather than leaving a blank
                        // line.
                        if (mIncident.getNotes().length() == 0) {
                            tvNotes.setVisibility(View.GONE);
                        } else {
                            tvNotes.setVisibility(View.VISIBLE);
                        }

                        // Date Time
                        long now = System.currentTimeMillis();
                        // Stored times use this pattern and are parsed in the device's default
                        // time zone. A string that fails to parse leaves convertedDate null, which
                        // gives an empty time label.
                        SimpleDateFormat postDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date convertedDate = null;
                        try {
                            convertedDate = postDateTimeFormat.parse(mIncident.getDateTime());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // Produces text such as "5 minutes ago" relative to now, with seconds as
                        // the smallest unit and the year left out whenever an absolute date is
                        // shown.
                        CharSequence prettyTime = convertedDate == null ? "" : DateUtils.getRelativeTimeSpanString(
                                convertedDate.getTime(),
                                now,
                                DateUtils.SECOND_IN_MILLIS,
                                DateUtils.FORMAT_NO_YEAR);

                        tvDateTime.setText(prettyTime + "");

                        // Display user image
                        if (mIncident.getUserPhotoUrl() == null) {
                            ivUser.setImageDrawable(ContextCompat
                                    .getDrawable(IncidentComments_COPY.this,
                                            R.drawable.ic_account_circle_black_36dp));
                        } else {
                            Glide.with(IncidentComments_COPY.this)
                                    .load(mIncident.getUserPhotoUrl())
                                    .into(ivUser);
                        }

                        // Display incident image
                        if (mIncident.getImageUrl()
                                .indexOf(storageBucket) < 0) {
                            ivIncident.setImageDrawable(ContextCompat
                                    .getDrawable(IncidentComments_COPY.this,
                                            R.drawable.app_transparent_space_10));
                        } else {
                            // Stripping the bucket and folder prefix leaves the bare file name,
                            // for example "abc.jpg", which is then resolved under mStorageRef.
                            String incidentFilename = mIncident.getImageUrl()
                                    .replace(storageBucket + incidentsFolder, "");
                            StorageReference incidentRef = mStorageRef.child(incidentFilename);

                            // Get screen width for the incident image
                            Display display = getWindowManager().getDefaultDisplay();
                            Point size = new Point();
                            display.getSize(size);
                            int screenWidth = size.x;

                            Glide.with(IncidentComments_COPY.this)
                                    .using(new FirebaseImageLoader())
                                    .load(incidentRef)
                                    .override(screenWidth, screenWidth)
                                    .centerCrop()
                                    .crossFade()
                                    .into(ivIncident);

                            // A long press on the image adds a like. The press is reported as
                            // consumed even when the user has already liked.
                            ivIncident.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    if (mUserLikesCount == 0) {
                                        likeButtonClick(v);
                                    }
                                    return true;
                                }
                            });
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Log.w(TAG, "getUser:onCancelled", databaseError.toException());
                    }
                });

        // Tells the RecyclerView that adapter changes do not alter its own size, so it can skip
        // re-measuring itself.
        mCommentRecyclerView = (RecyclerView) findViewById(R.id.rvComments);
        mCommentRecyclerView.setHasFixedSize(true);


        // Show only the latest comment
        mLinearLayoutManager = new LinearLayoutManager(this);
        mLinearLayoutManager.setStackFromEnd(true);
        // The adapter listens to the comments under this incident, ordered by key and trimmed to
        // the final one. The list therefore holds at most one row and swaps it whenever a newer
        // comment arrives.
        mFirebaseAdapter = new FirebaseRecyclerAdapter<IncidentComment,
                CommentViewHolder>(
                IncidentComment.class,
                R.layout.layout_comment_item,
                CommentViewHolder.class,
                mDatabaseRef.child(INCIDENT_COMMENTS_CHILD + "/" + incidentKey)
                        .limitToLast(1)) {
            // Fills one comment row. Time formatting and the photo fallback follow the same rules
            // as the incident header.
            @Override
            protected void populateViewHolder(CommentViewHolder viewHolder,
                                              IncidentComment comment, int position) {

                viewHolder.tvUserName.setText(comment.getUserName());
                viewHolder.tvComment.setText(comment.getComment());
                long now = System.currentTimeMillis();
                SimpleDateFormat postDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date convertedDate = null;
                try {
                    convertedDate = postDateTimeFormat.parse(comment.getDateTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                CharSequence prettyTime = convertedDate == null ? "" : DateUtils.getRelativeTimeSpanString(
                        convertedDate.getTime(),
                        now,
                        DateUtils.SECOND_IN_MILLIS,
                        DateUtils.FORMAT_NO_YEAR);

                viewHolder.tvDateTime.setText(prettyTime + "");

                if (comment.getUserPhotoUrl() == null) {
                    viewHolder.ivUser.setImageDrawable(
                            ContextCompat.getDrawable(IncidentComments_COPY.this,
                                    R.drawable.ic_account_circle_black_36dp));
                } else {
                    Glide.with(IncidentComments_COPY.this)
                            .load(comment.getUserPhotoUrl())
                            .into(viewHolder.ivUser);
                }

                // The comment type picks a recommendation icon. Null or any value other than the
                // three known ones hides the icon, so a recycled row never keeps an old one.
                if (comment.getCommentType() == null) {
                    viewHolder.ivResource.setVisibility(View.GONE);
                } else {
                    switch (comment.getCommentType()) {
                        case "treatments":
                            viewHolder.ivResource.setVisibility(View.VISIBLE);
                            viewHolder.ivResource.setImageDrawable(ContextCompat
                                    .getDrawable(IncidentComments_COPY.this,
                                            R.drawable.recommend_treatment_pest));
                            break;
                        case "stores":
                            viewHolder.ivResource.setVisibility(View.VISIBLE);
                            viewHolder.ivResource.setImageDrawable(ContextCompat
                                    .getDrawable(IncidentComments_COPY.this,
                                            R.drawable.recommend_store));
                            break;
                        case "contacts":
                            viewHolder.ivResource.setVisibility(View.VISIBLE);
                            viewHolder.ivResource.setImageDrawable(ContextCompat
                                    .getDrawable(IncidentComments_COPY.this,
                                            R.drawable.recommend_contact));
                            break;
                        default:
                            viewHolder.ivResource.setVisibility(View.GONE);
                            break;
                    }
                }
            }
        };

        mFirebaseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                // Example: with 5 rows and row 3 as the last fully visible one, an insert at 4
                // scrolls to 4. If the user had scrolled up so that row 1 was last visible, the
                // list stays put. -1 means nothing has been laid out yet.
                int postCount = mFirebaseAdapter.getItemCount();
                int lastVisiblePosition =
                        mLinearLayoutManager.findLastCompletelyVisibleItemPosition();
                // If the recycler view is initially being loaded or the
                // user is at the bottom of the list, scroll to the bottom
                // of the list to show the newly added message.
                if (lastVisiblePosition == -1 ||
                        (positionStart >= (postCount - 1) &&
                                lastVisiblePosition == (positionStart - 1))) {
                    mCommentRecyclerView.scrollToPosition(positionStart);
                }
            }
        });

        mCommentRecyclerView.setLayoutManager(mLinearLayoutManager);
        mCommentRecyclerView.setAdapter(mFirebaseAdapter);

        // Maps gestures on a comment row to the callbacks below. Each callback receives the
        // adapter position of the row under the touch.
        mCommentRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(this,
                mCommentRecyclerView, new ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // Rebuilds the comment's reference from the adapter key at the tapped position,
                // reads it once, and opens the screen matching its type with the resource key as
                // extra. Any other type opens nothing.
                DatabaseReference commentRef = FirebaseDatabase.getInstance().getReference(
                        INCIDENT_COMMENTS_CHILD
                                + "/"
                                + incidentKey).child(
                        mFirebaseAdapter.getRef(position).getKey()
                );

                commentRef
                        .addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {

                                // Get comment values
                                IncidentComment mComment = dataSnapshot.getValue(IncidentComment.class);

                                // Open the recommended treatment/store/contact
                                if (mComment.getCommentType() != null) {
                                    Intent myIntent;
                                    switch (mComment.getCommentType()) {
                                        case "treatments":
                                            myIntent = new Intent(getApplicationContext(),
                                                    TreatmentActivity.class);
                                            myIntent.putExtra("treatment-id",
                                                    mComment.getResourceKey());
                                            startActivityForResult(myIntent, 0);
                                            overridePendingTransition(0, 0);
                                            break;
                                        case "stores":
                                            myIntent = new Intent(getApplicationContext(),
                                                    StoreActivity.class);
                                            myIntent.putExtra("store-id",
                                                    mComment.getResourceKey());
                                            startActivityForResult(myIntent, 0);
                                            overridePendingTransition(0, 0);
                                            break;
                                        case "contacts":
                                            myIntent = new Intent(getApplicationContext(),
                                                    ContactActivity.class);
                                            myIntent.putExtra("contact-id",
                                                    mComment.getResourceKey());
                                            startActivityForResult(myIntent, 0);
                                            overridePendingTransition(0, 0);
                                            break;
                                        default:
                                    }
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });
            }

            @Override
            public void onLongClick(View view, int position) {
                // Same guard as the like button, so a second like is blocked once the user-likes
                // listener has reported one.
                if (mUserLikesCount == 0) {
                    likeButtonClick(view);
                }
            }

            @Override
            public void onDoubleTap(View view, int position) {
                // A double tap is handled as a long press, so it too adds a like only when none
                // exists.
                onLongClick(view, position);
            }
        }));

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        ImageButton likeButton = (ImageButton)
                findViewById(R.id.likeButton);
        // Tapping the like button writes a like only while mUserLikesCount is still zero.
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUserLikesCount == 0) {
                    likeButtonClick(v);
                }
            }
        });

        // Listen for incident likes
        mIncidentLikesDatabaseRef = FirebaseDatabase.getInstance().getReference()
                .child(INCIDENT_LIKES_CHILD).child(incidentKey);

        // Counts the children under incident-likes/incidentKey, one per like. With zero the label
        // is left unchanged, with 1 it reads "1 like", and with 3 it reads "3 likes".
        incidentLikesListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                mIncidentLikesCount = dataSnapshot.getChildrenCount();
                if(mIncidentLikesCount == 1 ) {
                    TextView tvLikes = (TextView) findViewById(R.id.tvLikes);
                    tvLikes.setText("1 like");
                } else if(mIncidentLikesCount > 1) {
                    TextView tvLikes = (TextView) findViewById(R.id.tvLikes);
                    tvLikes.setText(mIncidentLikesCount + " likes");
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Loading failed, log a message
                Log.w(TAG, "loadPost:onCancelled", databaseError.toException());
            }
        };
        // A persistent listener: it fires once with the current data and again on every change
        // until onDestroy removes it.
        mIncidentLikesDatabaseRef.addValueEventListener(incidentLikesListener);

        // Listen for the current user's likes of this incident
        mUserLikesDatabaseRef = FirebaseDatabase.getInstance().getReference()
                .child(USER_LIKES_CHILD).child(user.getUid() + "/" + incidentKey);

        // Each like by this user is a child under user-likes/uid/incidentKey. Any child at all
        // switches the button to the filled icon and, through mUserLikesCount, blocks further
        // likes.
        userLikesListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                mUserLikesCount = dataSnapshot.getChildrenCount();
                if(mUserLikesCount > 0) {
                    ImageView likeButton = (ImageView)findViewById(R.id.likeButton);
                    likeButton.setImageResource(R.drawable.thumbs_upped);
                } else {
                    ImageView likeButton = (ImageView)findViewById(R.id.likeButton);
                    likeButton.setImageResource(R.drawable.thumbs_up);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Loading failed, log a message
                Log.w(TAG, "loadPost:onCancelled", databaseError.toException());
            }
        };
        mUserLikesDatabaseRef.addValueEventListener(userLikesListener);

        // Listen for incident comments
        mIncidentCommentsDatabaseRef = FirebaseDatabase.getInstance().getReference()
                .child(IncidentComments_COPY.INCIDENT_COMMENTS_CHILD).child(incidentKey);

        // With no comments the view-all link is hidden and the count label is left as it was. One
        // comment sets "1 comment" and hides the link. Four comments set "4 comments" and "View
        // all 4 comments".
        incidentCommentsListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                mIncidentCommentsCount = dataSnapshot.getChildrenCount();
                if(mIncidentCommentsCount == 0) {
                    TextView tvViewAllComments
                            = (TextView) findViewById(R.id.tvViewAllComments);
                    tvViewAllComments.setVisibility(View.GONE);
                } else if(mIncidentCommentsCount == 1) {
                    TextView mTextViewComments
                            = (TextView) findViewById(R.id.tvComments);
                    mTextViewComments.setText("1 comment");
                    TextView tvViewAllComments
                            = (TextView) findViewById(R.id.tvViewAllComments);
                    tvViewAllComments.setVisibility(View.GONE);
                } else if(mIncidentCommentsCount > 1) {
                    TextView mTextViewComments
                            = (TextView) findViewById(R.id.tvComments);
                    mTextViewComments.setText(mIncidentCommentsCount + " comments");
                    TextView tvViewAllComments
                            = (TextView) findViewById(R.id.tvViewAllComments);
                    tvViewAllComments.setText("View all " + mIncidentCommentsCount + " comments");
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Loading failed, log a message
                Log.w(TAG, "loadPost:onCancelled", databaseError.toException());
            }
        };
        mIncidentCommentsDatabaseRef.addValueEventListener(incidentCommentsListener);

        // The comment and recommend buttons both open an add screen for this incident, passing the
        // key and the image URL.
        ImageButton commentButton = (ImageButton) findViewById(R.id.commentButton);
        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentButtonClick(v);
            }
        });

        ImageButton recommendButton = (ImageButton) findViewById(R.id.recommendButton);
        recommendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recommendButtonClick(v);
            }
        });

        // Runs at creation time. The database callbacks above can only arrive after onCreate
        // returns, so content they add comes after this scroll.
        ScrollView mScrollView = (ScrollView) findViewById(R.id.svRecycler);
        mScrollView.fullScroll(View.FOCUS_DOWN);
    }

    /**
     * Writes one like for the current user with the time and, when available, the location, then
     * switches the icon at once and plays a sound. Callers check mUserLikesCount first; this
     * method does not check it itself.
     */
    public void likeButtonClick(View view) {
        String lat = "";
        String lng = "";
        // Negated epoch milliseconds, so a later like gets a smaller value and an ascending sort
        // on this field puts the newest first. Example: a like made 1000 ms later has a value 1000
        // lower.
        long reverseTimestamp = (-1 * new Date().getTime());
        String dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                .format(new Date());
        // Either fine or coarse permission is enough to read the location. With neither, lat and
        // lng stay empty strings and the like is still written.
        if (ActivityCompat.checkSelfPermission(view.getContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(view.getContext(),
                        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                ) {
            // The location is refreshed only while the client is connected. Otherwise the value
            // cached by onConnected or by an earlier like is used, and that value may be null.
            if (mGoogleApiClient.isConnected()) mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (mLastLocation != null) {
                lat = String.valueOf(mLastLocation.getLatitude());
                lng = String.valueOf(mLastLocation.getLongitude());
            }
        }

        // Create new sysator incident like at /incident-likes/$incidentKey/$likeKey
        // and at /user-likes/$userId/$incidentKey/$likeKey
        String key = mDatabaseRef.child(INCIDENT_LIKES_CHILD + "/" + incidentKey)
                .push().getKey();

        // push() generates a unique key on the device without a round trip. The same key names the
        // like in both paths and is also stored inside the record.
        IncidentLike mIncidentLike = new IncidentLike(
                user.getUid(),
                user.getDisplayName(),
                user.getEmail(),
                user.getPhotoUrl() == null ? null : user.getPhotoUrl().toString(),
                key,
                incidentKey,
                lat,
                lng,
                dateTime,
                reverseTimestamp
        );

        Map<String, Object> likeValues = mIncidentLike.toMap();

        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put("/" + INCIDENT_LIKES_CHILD + "/" + incidentKey + "/" + key, likeValues);
        childUpdates.put("/" + USER_LIKES_CHILD + "/" + user.getUid() + "/"
                + incidentKey + "/" + key, likeValues);

        // A single updateChildren call writes both copies together, so incident-likes and
        // user-likes change as one update. No completion listener is attached, and the persistent
        // listeners pick up the new children.
        mDatabaseRef.updateChildren(childUpdates);

        // Log analytics event
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(view.getContext());
        // The event is logged without parameters, so it records only that a like was sent, not
        // which incident.
        mFirebaseAnalytics.logEvent(SENT_INCIDENT_LIKE, null);

        ImageButton likeButton = (ImageButton) findViewById(R.id.likeButton);
        // The icon is switched immediately instead of waiting for the user-likes listener to
        // report the write.
        likeButton.setImageResource(R.drawable.thumbs_upped);

        // Play sound
        mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.sound_like);
        // Releasing on completion frees the player's resources once the sound has finished.
        mediaPlayer.setOnCompletionListener(MediaPlayer::release);
        mediaPlayer.start(); // no need to call prepare();
    }

    /**
     * Opens the comment entry screen for this incident. The image URL passed along is null if the
     * incident read has not returned yet.
     */
    public void commentButtonClick(View view) {
        Intent myIntent;
        myIntent = new Intent(this,
                IncidentCommentsAdd.class);
        myIntent.putExtra("incident-key",
                incidentKey);
        myIntent.putExtra("incident-image-url",
                incidentImageUrl);
        startActivityForResult(myIntent, 0);
        overridePendingTransition(0, 0);
    }

    public void recommendButtonClick(View view) {
        Intent myIntent;
        myIntent = new Intent(this,
                IncidentRecommendationsAdd.class);
        myIntent.putExtra("incident-key",
                incidentKey);
        myIntent.putExtra("incident-image-url",
                incidentImageUrl);
        // FLAG_ACTIVITY_NO_HISTORY keeps the recommendation screen off the back stack once the
        // user leaves it.
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivityForResult(myIntent, 0);
        overridePendingTransition(0, 0);
    }

    /**
     * Caches the last known location as soon as the client connects, provided either location
     * permission is granted. A like can then use it even when the client is not connected at that
     * moment.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED
                ) {
            mLastLocation = LocationServices.FusedLocationApi
                    .getLastLocation(mGoogleApiClient);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.i(TAG, "Location services suspended. Please reconnect.");
    }

    /**
     * Results from the started screens are only logged. The counts and comment list update through
     * their own database listeners.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(TAG, "onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(TAG, "onConnectionFailed:" + connectionResult);
    }

    /**
     * Gesture callbacks for comment rows. Each receives the row view and its adapter position.
     */
    public interface ClickListener {
        //Click event for single tap
        void onClick(View view, int position);

        //Click event for long press
        void onLongClick(View view, int position);

        /**
         * Called on a double tap on a row.
         */
        void onDoubleTap(View view, int position);
    }

    /**
     * Feeds every touch the RecyclerView offers to a GestureDetector and turns the detector's
     * results into ClickListener calls. It never intercepts, so scrolling the list still works.
     */
    private class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private GestureDetector gestureDetector;
        private ClickListener clickListener;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener clickListener) {
            this.clickListener = clickListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {

                    // Returning true makes the detector's onTouchEvent report the lift of a single
                    // tap as handled, which onInterceptTouchEvent uses to fire onClick.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // Only a press that lands on a row produces a callback. Presses on empty list
                    // space are ignored.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());

                    if (child != null && clickListener != null) {
                        clickListener.onLongClick(child, recyclerView.getChildAdapterPosition(child));
                    }

                    super.onLongPress(e);
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    // The double tap is reported on the second tap's down event, for whichever row
                    // lies under it at that moment.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());

                    if (child != null && clickListener != null) {
                        clickListener.onDoubleTap(child, recyclerView.getChildAdapterPosition(child));
                    }

                    return super.onDoubleTap(e);
                }
            });
        }

        /**
         * Called for each touch over the list. onClick fires only for an event the detector
         * reports as handled and only when the event is over a row. Returning false leaves the
         * event to the RecyclerView.
         */
        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

            View child = rv.findChildViewUnder(e.getX(), e.getY());

            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onClick(child, rv.getChildAdapterPosition(child));
            }

            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }

    /**
     * FirebaseRecyclerAdapter is given this class in onCreate and builds row holders from it
     * through the View constructor.
     */
    public static class CommentViewHolder extends RecyclerView.ViewHolder {

        /**
         * Field initialisers run after super(v) has set itemView, so these lookups find the views
         * of the inflated row.
         */
        public TextView tvUserName = (TextView) itemView.findViewById(R.id.tvUserName);
        public TextView tvComment = (TextView) itemView.findViewById(R.id.tvComment);
        public TextView tvDateTime = (TextView) itemView.findViewById(R.id.tvDateTime);
        public ImageView ivUser = (ImageView) itemView.findViewById(R.id.ivUser);
        public ImageView ivResource = (ImageView) itemView.findViewById(R.id.ivResource);

        public CommentViewHolder(View v) {
            super(v);
        }
    }
}
