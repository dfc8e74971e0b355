/*
 * Shows one incident, picked by the "incident-key" intent extra: its reporter, image, description,
 * relative post time, like and comment totals and the newest comment, with controls to like,
 * unlike, comment or recommend. onCreate loads the incident once, then attaches three live
 * listeners: one on the incident's likes, one on the current user's likes for it and one on its
 * comments. These listeners keep count fields and labels current, and onDestroy detaches them.
 * mUserLikesCount decides whether a like tap adds or removes a like, and likes are written to two
 * database paths and removed from both. The Google API client supplies the last known location
 * that is stored with each like.
 */
package info.sysator.app;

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
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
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
import com.like.LikeButton;
import com.like.OnLikeListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Activity behind the incident detail and comment screen; it also receives the Google API client's
 * connection callbacks so it can cache a location once connected.
 */
public class IncidentComments extends BottomBarMenu implements GoogleApiClient.OnConnectionFailedListener,
        GoogleApiClient.ConnectionCallbacks {

    private static final String TAG = "IncidentComments";

    /**
     * Path segments joined with incidentKey (and the user id for USER_LIKES_CHILD) to build every
     * database location this screen reads or writes.
     */
    public static final String INCIDENTS_CHILD = "incidents";
    public static final String INCIDENT_COMMENTS_CHILD = "incident-comments";
    public static final String INCIDENT_LIKES_CHILD = "incident-likes";
    public static final String USER_LIKES_CHILD = "user-likes";

    /**
     * Holds the like sound player; each like creates a new one, which releases itself when
     * playback completes.
     */
    private MediaPlayer mediaPlayer;

    /**
     * Event names passed to Firebase Analytics; only SENT_INCIDENT_LIKE is logged in this class.
     */
    private static final String SENT_INCIDENT_COMMENT = "sent_incident_comment";
    private static final String SENT_INCIDENT_LIKE = "sent_incident_like";
    private FirebaseAnalytics mFirebaseAnalytics;

    private DatabaseReference mDatabaseRef;
    private FirebaseUser user;
    private RecyclerView mCommentRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    private ImageButton mSendButton;
    private FirebaseRecyclerAdapter<IncidentComment, IncidentComments.CommentViewHolder> mFirebaseAdapter;
    private GoogleApiClient mGoogleApiClient;
    private Location mLastLocation;
    /**
     * Key of the displayed incident, read once in onCreate; every database path and every intent
     * sent from this screen uses it.
     */
    private String incidentKey;

    private FirebaseStorage mFirebaseStorage;
    private StorageReference mStorageRef;

    private DatabaseReference mIncidentLikesDatabaseRef;
    private ValueEventListener incidentLikesListener;
    /**
     * Number of like entries under incident-likes/incidentKey, refreshed by incidentLikesListener
     * and decremented locally on unlike so the label updates before the database answers.
     */
    private long mIncidentLikesCount;

    private DatabaseReference mIncidentCommentsDatabaseRef;
    private ValueEventListener incidentCommentsListener;
    /**
     * Number of comments under incident-comments/incidentKey; drives the comment total and the
     * "View all" link.
     */
    private long mIncidentCommentsCount;

    private DatabaseReference mUserLikesDatabaseRef;
    private ValueEventListener userLikesListener;
    /**
     * Children under user-likes/uid/incidentKey; zero means the user has not liked the incident,
     * and any other value means a tap will unlike.
     */
    private long mUserLikesCount;

    private LikeButton animLikeButton;

    private ImageView ivIncident;
    /**
     * Image URL of the loaded incident, forwarded to the comment and recommendation screens; it
     * stays null until the one-shot incident read returns.
     */
    private String incidentImageUrl;

    /**
     * Prefix that marks an image as stored in Firebase Storage; URLs without it get a placeholder
     * instead of a loaded image.
     */
    private static final String storageBucket = "gs://project-6471864684453287397.appspot.com/";
    private static final String incidentsFolder = "incidents/images/";

    @Override
    protected void onStart() {
        // Connecting here and disconnecting in onStop means a location is only available while the
        // screen is visible.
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_incident_comments);

        // Falls back to the default FirebaseAuth instance when mAuth has not been set yet.
        if (mAuth == null) {
            mAuth = FirebaseAuth.getInstance();
        }
        // The screen assumes a signed-in user: user.getUid() is dereferenced later in onCreate and
        // in both like handlers.
        user = mAuth.getCurrentUser();

        // Built only once per activity instance, with location services as the only API added.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .enableAutoManage(this /* FragmentActivity */,
                            this /* OnConnectionFailedListener */)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }

        mDatabaseRef = FirebaseDatabase.getInstance().getReference();

        //Firebase Storage
        mFirebaseStorage = FirebaseStorage.getInstance();
        // Root for image lookups; a file name taken from an incident URL is resolved as a child of
        // this reference.
        mStorageRef = mFirebaseStorage.getReferenceFromUrl(storageBucket + incidentsFolder); //ref to /incidents/images folder

        // The whole screen is keyed on this extra, so it has to be present when the activity is
        // started.
        incidentKey = getIntent().getStringExtra("incident-key");
        Log.i(TAG, "Loading INCIDENT " + incidentKey);

        // Fills the header from a single read of incidents/incidentKey; it does not follow later
        // edits to the incident.
        ValueEventListener getIncidentListener = new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Get Incident object and use the values to update the UI
                Incident currentIncident = dataSnapshot.getValue(Incident.class);
                // A missing incident, for example a deleted one, closes the screen instead of
                // leaving the views empty.
                if (currentIncident == null) { finish(); return; }

                // Saved so the comment and recommend buttons can pass the image on to the screens
                // they open.
                incidentImageUrl = currentIncident.getImageUrl();

                ImageView ivUser = (ImageView) findViewById(R.id.ivUser);
                TextView tvUserName = (TextView) findViewById(R.id.tvUserName);

                ivIncident = (ImageView) findViewById(R.id.ivIncident);
                LinearLayout llPestCrop = (LinearLayout) findViewById(R.id.llPestCrop);
                TextView tvPest = (TextView) findViewById(R.id.tvPest);
                TextView tvAffecting = (TextView) findViewById(R.id.tvAffecting);
                TextView tvCrop = (TextView) findViewById(R.id.tvCrop);
                TextView tvDateTime = (TextView) findViewById(R.id.tvDateTime);
                TextView tvNotes = (TextView) findViewById(R.id.tvNotes);

                tvUserName.setText(currentIncident.getUserName());
                tvCrop.setText(currentIncident.getCrop());
                tvPest.setText(currentIncident.getPest());

                // With both crop and pest set, the full pest/affecting/crop row shows. Otherwise a
                // one-line summary replaces it. For example, crop "maize", empty pest and type
                // "pest" gives "maize affected by a pest problem", and the affecting and crop
                // views are hidden.
                if (currentIncident.getCrop().length() != 0 && currentIncident.getPest().length() != 0) {
                    llPestCrop.setVisibility(View.VISIBLE);
                } else {
                    // A null type hides the row even if one of crop or pest is set.
                    if (currentIncident.getIncidentType() == null) {
                        llPestCrop.setVisibility(View.GONE);
                    } else if (currentIncident.getCrop().length() != 0) {
                        tvPest.setText(currentIncident.getCrop() + " affected by a " + currentIncident.getIncidentType() + " problem");
                        tvAffecting.setVisibility(View.GONE);
                        tvCrop.setVisibility(View.GONE);

                    } else if (currentIncident.getPest().length() != 0) {
                        tvPest.setText(currentIncident.getIncidentType() + " problem with " + currentIncident.getPest());
                        tvAffecting.setVisibility(View.GONE);
                        tvCrop.setVisibility(View.GONE);

                    } else if ((currentIncident.getIncidentType() != null)
                            && (currentIncident.getIncidentType().length() > 0)) {
                        tvPest.setText(currentIncident.getIncidentType() + " incident reported");
                        tvAffecting.setVisibility(View.GONE);
                        tvCrop.setVisibility(View.GONE);

                    } else {
                        llPestCrop.setVisibility(View.GONE);

                    }
                }

                tvNotes.setText(currentIncident.getNotes());
                // Empty notes collapse the view so no blank gap is left under the description.
                if (currentIncident.getNotes().length() == 0) {
                    tvNotes.setVisibility(View.GONE);
                } else {
                    tvNotes.setVisibility(View.VISIBLE);
                }

                long now = System.currentTimeMillis();

                // The stored time has to match this pattern; if parsing fails, convertedDate stays
                // null and the time label is left empty rather than the screen failing.
                SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date convertedDate = null;
                try {
                    convertedDate = fmt.parse(currentIncident.getDateTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Formats the post time relative to now, such as minutes or days ago, with
                // abbreviated units and second precision.
                CharSequence datePosted = convertedDate == null ? "" : DateUtils.getRelativeTimeSpanString(
                        convertedDate.getTime(),
                        now,
                        DateUtils.SECOND_IN_MILLIS,
                        DateUtils.FORMAT_ABBREV_RELATIVE);

                tvDateTime.setText(datePosted + "");

                if (currentIncident.getUserPhotoUrl() == null) { //photo not uploaded
                    ivUser.setImageDrawable(ContextCompat.getDrawable(IncidentComments.this,
                            R.drawable.ic_account_circle_black_36dp));
                } else {
                    Glide.with(IncidentComments.this)
                            .load(currentIncident.getUserPhotoUrl())
                            .into(ivUser);
                }

                // Only images under the storage bucket prefix are fetched; for any other URL a
                // transparent placeholder is shown and no long-press handler is attached.
                if (currentIncident.getImageUrl().indexOf(storageBucket) < 0) {
                    ivIncident.setImageDrawable(ContextCompat.getDrawable(IncidentComments.this,
                            R.drawable.app_transparent_space_10));
                } else {
                    // Removes the bucket and folder prefix to get the path relative to
                    // mStorageRef; a URL ending in prefix + "abc.jpg" becomes child "abc.jpg".
                    String imageFilename = currentIncident.getImageUrl().replace(storageBucket + incidentsFolder, "");
                    StorageReference imageRef = mStorageRef.child(imageFilename);

                    // Requests a square image as wide as the screen, so a 1080-pixel-wide display
                    // loads a 1080x1080 center crop.
                    Display display = getWindowManager().getDefaultDisplay();
                    Point size = new Point();
                    display.getSize(size);
                    int width = size.x; //screen width

                    // FirebaseImageLoader lets Glide load straight from a StorageReference rather
                    // than from a download URL.
                    Glide.with(IncidentComments.this)
                            .using(new FirebaseImageLoader())
                            .load(imageRef)
                            .override(width, width)
                            .centerCrop()
                            .crossFade()
                            .into(ivIncident);

                    // Long-pressing the image adds a like only when the user has none yet; it
                    // never unlikes. Returning true consumes the press.
                    ivIncident.setOnLongClickListener(
                            new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    if (mUserLikesCount == 0) {
                                        likeButtonClick(v);
                                    }
                                    return true;
                                }
                            }
                    );
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.w(TAG, "getUser:onCancelled", databaseError.toException());
            }
        };
        mDatabaseRef.child(INCIDENTS_CHILD).child(incidentKey).addListenerForSingleValueEvent(getIncidentListener);

        //RecyclerView
        mCommentRecyclerView = (RecyclerView) findViewById(R.id.rvComments);
        // Fixed size lets the RecyclerView skip re-measuring itself when items change.
        mCommentRecyclerView.setHasFixedSize(true);


        // Initialize comment list and its adapter
        mLinearLayoutManager = new LinearLayoutManager(this);
        // Stacking from the end keeps the newest comment pinned to the bottom of the list.
        mLinearLayoutManager.setStackFromEnd(true);

        // The query uses limitToLast(1), so the list binds only the most recent comment; the full
        // total comes from incidentCommentsListener.
        mFirebaseAdapter =
                new FirebaseRecyclerAdapter<IncidentComment, CommentViewHolder>(
                        IncidentComment.class,
                        R.layout.layout_comment_item,
                        CommentViewHolder.class,
                        mDatabaseRef.child(INCIDENT_COMMENTS_CHILD + "/" + incidentKey).limitToLast(1)) {
                    @Override
                    protected void populateViewHolder(IncidentComments.CommentViewHolder viewHolder,
                                                      IncidentComment incidentComment, int position) {

                        viewHolder.tvUserName.setText(incidentComment.getUserName());
                        viewHolder.tvComment.setText(incidentComment.getComment());

                        long now = System.currentTimeMillis();

                        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date convertedDate = null;
                        try {
                            convertedDate = fmt.parse(incidentComment.getDateTime());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        CharSequence datePosted = convertedDate == null ? "" : DateUtils.getRelativeTimeSpanString(
                                convertedDate.getTime(),
                                now,
                                DateUtils.SECOND_IN_MILLIS,
                                DateUtils.FORMAT_ABBREV_RELATIVE);

                        viewHolder.tvDateTime.setText(datePosted + "");

                        if (incidentComment.getUserPhotoUrl() == null) {
                            viewHolder.ivUser.setImageDrawable(ContextCompat.getDrawable(IncidentComments.this,
                                    R.drawable.ic_account_circle_black_36dp));
                        } else {
                            Glide.with(IncidentComments.this)
                                    .load(incidentComment.getUserPhotoUrl())
                                    .into(viewHolder.ivUser);
                        }

                        // A typed comment shows an icon for its recommendation kind; a null or
                        // unknown type hides the icon, and because holders are recycled each
                        // branch sets visibility explicitly.
                        if (incidentComment.getCommentType() == null) {
                            viewHolder.ivResource.setVisibility(View.GONE);
                        } else {
                            switch (incidentComment.getCommentType()) {
                                case "treatments":
                                    viewHolder.ivResource.setVisibility(View.VISIBLE);
                                    viewHolder.ivResource.setImageDrawable(ContextCompat.getDrawable(IncidentComments.this,
                                            R.drawable.recommend_treatment_pest));
                                    break;
                                case "stores":
                                    viewHolder.ivResource.setVisibility(View.VISIBLE);
                                    viewHolder.ivResource.setImageDrawable(ContextCompat.getDrawable(IncidentComments.this,
                                            R.drawable.recommend_store));
                                    break;
                                case "contacts":
                                    viewHolder.ivResource.setVisibility(View.VISIBLE);
                                    viewHolder.ivResource.setImageDrawable(ContextCompat.getDrawable(IncidentComments.this,
                                            R.drawable.recommend_contact));
                                    break;
                                default:
                                    viewHolder.ivResource.setVisibility(View.GONE);
                                    break;
                            }
                        }
                    }
                };

        // Keeps the list scrolled to new comments only when it is first filled or when the user is
        // already at the bottom.
        mFirebaseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                int messageCount = mFirebaseAdapter.getItemCount();
                int lastVisiblePosition =
                        mLinearLayoutManager.findLastCompletelyVisibleItemPosition();
                // If the recycler view is initially being loaded or the
                // user is at the bottom of the list, scroll to the bottom.
                if (lastVisiblePosition == -1 ||
                        (positionStart >= (messageCount - 1) && lastVisiblePosition == (positionStart - 1))) {
                    // For example, with 5 items, an insert at position 4 while position 3 was the
                    // last fully visible one meets the condition and scrolls to 4; if the user had
                    // scrolled up, it does not.
                    mCommentRecyclerView.scrollToPosition(positionStart);
                }
            }
        });

        mCommentRecyclerView.setLayoutManager(mLinearLayoutManager);
        mCommentRecyclerView.setAdapter(mFirebaseAdapter);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // The plain image button only forwards taps to the animated LikeButton, so both controls
        // go through the same OnLikeListener logic.
        ImageButton likeButton = (ImageButton) findViewById(R.id.likeButton);
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animLikeButton.callOnClick();
            }
        });

        animLikeButton = (LikeButton) findViewById(R.id.animLikeButton);
        animLikeButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                // The stored like count, not the widget's own toggled state, decides the action:
                // with no like stored a tap likes, otherwise it unlikes.
                if (mUserLikesCount == 0) {
                    likeButtonClick(likeButton);
                } else {
                    unlikeButtonClick(likeButton);
                }
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                unlikeButtonClick(likeButton);
            }
        });

        // Live listener on every like of this incident; it keeps mIncidentLikesCount and the top
        // label current, for example 1 gives "1 like" and 3 gives "3 likes".
        mIncidentLikesDatabaseRef = FirebaseDatabase.getInstance().getReference()
                .child(INCIDENT_LIKES_CHILD).child(incidentKey);

        incidentLikesListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Get likes number
                mIncidentLikesCount = dataSnapshot.getChildrenCount();
                if (mIncidentLikesCount == 1) {
                    ((TextView) findViewById(R.id.tvLikes)).setText("1 like");
                } else {
                    ((TextView) findViewById(R.id.tvLikes)).setText(mIncidentLikesCount + " likes"); //TextView (top)
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Getting Post failed, log a message
                Log.w(TAG, "loadPost:onCancelled", databaseError.toException());
            }
        };
        mIncidentLikesDatabaseRef.addValueEventListener(incidentLikesListener);

        // Points at user-likes/uid/incidentKey, whose child count tells whether this user has
        // liked the incident.
        mUserLikesDatabaseRef = FirebaseDatabase.getInstance().getReference()
                .child(USER_LIKES_CHILD).child(user.getUid() + "/" + incidentKey);

        /** Listener for the user's incident likes */
        userLikesListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Get likes number
                mUserLikesCount = dataSnapshot.getChildrenCount();
                // When the user has liked, the static thumb shows as liked and the animated button
                // is hidden. Otherwise the animated button is shown again with a transparent
                // unliked look, so the thumb image beneath stays visible.
                if (mUserLikesCount > 0) {
                    ((ImageView) findViewById(R.id.likeButton)).setImageResource(R.drawable.thumbs_upped); //Like Button
                    animLikeButton.setVisibility(View.GONE);
                } else {
                    ((ImageView) findViewById(R.id.likeButton)).setImageResource(R.drawable.thumbs_up); //Like Button
                    animLikeButton.setUnlikeDrawableRes(R.drawable.app_transparent_space_10);
                    animLikeButton.setLikeDrawableRes(R.drawable.thumbs_upped);
                    animLikeButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Getting Post failed, log a message
                Log.w(TAG, "loadPost:onCancelled", databaseError.toException());
            }
        };
        mUserLikesDatabaseRef.addValueEventListener(userLikesListener);

        mIncidentCommentsDatabaseRef = FirebaseDatabase.getInstance().getReference()
                .child(INCIDENT_COMMENTS_CHILD).child(incidentKey);

        // Live listener on all comments of this incident, used for the totals since the adapter
        // shows only the newest.
        incidentCommentsListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Get comments number
                mIncidentCommentsCount = dataSnapshot.getChildrenCount();
                // At zero only the "View all" link is hidden. At one the label reads "1 comment"
                // and the link is hidden. At 5 the labels read "5 comments" and "View all 5
                // comments".
                if (mIncidentCommentsCount == 0) {
                    findViewById(R.id.tvViewAllComments).setVisibility(View.GONE);
                } else if (mIncidentCommentsCount == 1) {
                    ((TextView) findViewById(R.id.tvComments)).setText("1 comment");
                    findViewById(R.id.tvViewAllComments).setVisibility(View.GONE);
                } else if (mIncidentCommentsCount > 1) {
                    ((TextView) findViewById(R.id.tvComments)).setText(mIncidentCommentsCount + " comments");
                    ((TextView) findViewById(R.id.tvViewAllComments)).setText("View all " + mIncidentCommentsCount + " comments");
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Getting Post failed, log a message
                Log.w(TAG, "loadPost:onCancelled", databaseError.toException());
            }
        };
        mIncidentCommentsDatabaseRef.addValueEventListener(incidentCommentsListener);

        ImageButton commentButton = (ImageButton) findViewById(R.id.commentButton);
        // Opens the add-comment screen for this incident.
        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commentButtonClick(view);
            }
        });

        ImageButton recommendButton = (ImageButton) findViewById(R.id.recommendButton);
        // Opens the add-recommendation screen for this incident.
        recommendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recommendButtonClick(view);
            }
        });
        // Scroll to the bottom
        ScrollView svRecycler = (ScrollView) findViewById(R.id.svRecycler);
        // Asks the outer scroll view to move to its bottom so the newest comment is in view.
        svRecycler.fullScroll(View.FOCUS_DOWN);
    }

    /**
     * Remove the user's like of this incident on unlike tap
     *
     * @param view like icon
     */
    public void unlikeButtonClick(View view) {
        //remove from /user-likes
        mDatabaseRef.child(USER_LIKES_CHILD + "/" + user.getUid() + "/" + incidentKey)
                .removeValue();

        //remove from /incident-likes
        mDatabaseRef.child(INCIDENT_LIKES_CHILD + "/" + incidentKey)
                .orderByChild("uid").equalTo(user.getUid())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // A user could have more than one matching entry, so every child of the
                        // query result is removed, not just the first.
                        for (DataSnapshot like : dataSnapshot.getChildren()) like.getRef().removeValue();
                    }
                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Log.w("SysaTor", "unlike cancelled", databaseError.toException());
                    }
                });

        ((ImageView) findViewById(R.id.likeButton)).setImageResource(R.drawable.thumbs_up); //Like Button
        // Resetting the count right away means the next tap likes again, even before
        // userLikesListener fires.
        mUserLikesCount = 0;
        // The label follows the decremented count: 3 becomes "2 likes", 2 becomes "1 like", and 1
        // becomes "0 likes" through the final branch, which also covers any value below one.
        mIncidentLikesCount -= 1;
        if (mIncidentLikesCount == 1) {
            ((TextView) findViewById(R.id.tvLikes)).setText("1 like"); //TextView (top)
        } else if (mIncidentLikesCount > 1) {
            ((TextView) findViewById(R.id.tvLikes)).setText(mIncidentLikesCount + " likes"); //TextView (top)
        } else {
            ((TextView) findViewById(R.id.tvLikes)).setText("0 likes"); //TextView (top)
        }
        animLikeButton.setUnlikeDrawableRes(R.drawable.app_transparent_space_10);
        animLikeButton.setLikeDrawableRes(R.drawable.thumbs_upped);
        animLikeButton.setVisibility(View.VISIBLE);
    }

    /**
     * Adds a like for the current user. It plays a fade and a sound, then writes the same
     * IncidentLike map to incident-likes/incidentKey/key and user-likes/uid/incidentKey/key in one
     * updateChildren call, so both paths change together. The static button shows as liked at
     * once, and the live listeners then set the count and hide the animated button.
     */
    public void likeButtonClick(View view) {

        // The view fades from opaque to transparent over 1600 ms, once, and is hidden 1400 ms
        // after the fade ends, about three seconds after the tap.
        AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(1600); //You can manage the time of the blink with this parameter
        anim.setRepeatCount(0);
        anim.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationEnd(Animation animation)
            {
                // Hide the animated like button shortly after the animation ends
                animLikeButton.postDelayed(new Runnable(){

                    public void run(){
                        animLikeButton.setVisibility(View.GONE);
                    }

                }, 1400);
            }

            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }
        });
        view.startAnimation(anim);

        ImageButton ib = (ImageButton) findViewById(R.id.likeButton);
        ib.setImageResource(R.drawable.thumbs_upped); //Like Button

        // A new player per like; releasing it on completion frees it without keeping a reference
        // to clean up in onDestroy.
        mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.sound_like);
        mediaPlayer.setOnCompletionListener(MediaPlayer::release);
        mediaPlayer.start();

        String lat="";
        String lng="";

        String dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                .format(new Date());
        // Negating the time gives a sort key where newer likes come first in ascending order; a
        // like made at time 2000 gets -2000, which sorts before -1000.
        long negDateTime = -1 * (new Date()).getTime(); //negative for reverse chronological order

        // The location is read only when a location permission is granted. Without one, or with
        // no last fix, lat and lng stay empty strings and the like is still stored.
        if (ActivityCompat.checkSelfPermission(view.getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(view.getContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Refreshes the cached fix only while connected; otherwise the last value cached by
            // onConnected or an earlier like is used.
            if (mGoogleApiClient.isConnected()) mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (mLastLocation != null) {
                lat = String.valueOf(mLastLocation.getLatitude());
                lng = String.valueOf(mLastLocation.getLongitude());
            }
        }

        // Create new like at /incident-likes/$incidentId/$likeId
        // and at /user-likes/$userId/$incidentId/$likeId
        String key = mDatabaseRef.child(INCIDENT_LIKES_CHILD + "/" + incidentKey ).push().getKey();

        IncidentLike like = new IncidentLike(
                user.getUid(),
                user.getDisplayName(),
                user.getEmail(),
                user.getPhotoUrl() == null ? null : user.getPhotoUrl().toString(),
                key,
                incidentKey,
                lat,
                lng,
                dateTime,
                negDateTime
        );
        Map<String, Object> likeValues = like.toMap();

        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put("/" + INCIDENT_LIKES_CHILD + "/" + incidentKey
                + "/" + key, likeValues);
        childUpdates.put("/" + USER_LIKES_CHILD + "/" + user.getUid()
                +"/" + incidentKey + "/" + key, likeValues);

        mDatabaseRef.updateChildren(childUpdates);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(view.getContext());

        // Logs the like as an analytics event with no parameters.
        mFirebaseAnalytics.logEvent(SENT_INCIDENT_LIKE, null);
    }

    public void commentButtonClick(View view) {
        Intent myIntent = new Intent(this, IncidentCommentsAdd.class);
        myIntent.putExtra("incident-key", incidentKey);
        myIntent.putExtra("incident-image-url", incidentImageUrl);
        // onActivityResult only logs the result.
        startActivityForResult(myIntent, 0);

        // Passing 0 for both animations switches off the transition between the two screens.
        overridePendingTransition(0,0);
    }

    public void recommendButtonClick(View view) {
        Intent myIntent = new Intent(this, IncidentRecommendationsAdd.class);
        myIntent.putExtra("incident-key", incidentKey);
        myIntent.putExtra("incident-image-url", incidentImageUrl);
        // NO_HISTORY keeps the recommendation screen off the back stack once the user leaves it.
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivityForResult(myIntent, 0);

        overridePendingTransition(0,0);

    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Caches the last known location as soon as the client connects, so a like can include it
        // without waiting; without a location permission nothing is cached.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.i(TAG, "Location services suspended. Please reconnect.");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // An unresolvable error has occurred and Google APIs will not
        // be available.
        Log.d(TAG, "onConnectionFailed:" + connectionResult);
    }

    /**
     * Holds the views of one comment row from layout_comment_item. FirebaseRecyclerAdapter is
     * handed this class and builds holders from it, so it stays public and static with a
     * constructor taking a View.
     */
    public static class CommentViewHolder extends RecyclerView.ViewHolder {
        public TextView tvUserName;
        public TextView tvComment;
        public TextView tvDateTime;
        public ImageView ivUser;
        public ImageView ivResource; //recommendations etc

        public CommentViewHolder(View v) {
            super(v);
            tvUserName = (TextView) itemView.findViewById(R.id.tvUserName);
            tvComment = (TextView) itemView.findViewById(R.id.tvComment);
            tvDateTime = (TextView) itemView.findViewById(R.id.tvDateTime);
            ivUser = (ImageView) itemView.findViewById(R.id.ivUser);
            ivResource = (ImageView) itemView.findViewById(R.id.ivResource);
        }
    }

    /**
     * Turns touches on a RecyclerView into tap, double-tap and long-press callbacks for the row
     * under the finger, reporting that row's view and adapter position.
     */
    private class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private ClickListener clickListener;
        private GestureDetector gestureDetector;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener clickListener) {
            this.clickListener = clickListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true for a single tap is what makes the detector's onTouchEvent
                    // report true, which triggers ClickListener.onClick in onInterceptTouchEvent.
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && clickListener != null) {
                        clickListener.onDoubleTap(child, recyclerView.getChildAdapterPosition(child));
                    }
                    return super.onDoubleTap(e);
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && clickListener != null) {
                        clickListener.onLongClick(child, recyclerView.getChildAdapterPosition(child));
                    }
                    super.onLongPress(e);
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

            View child = rv.findChildViewUnder(e.getX(), e.getY());
            // The gesture detector sees each event only when a row lies under the touch and a
            // listener is set; a tap on empty space is not fed to it.
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onClick(child, rv.getChildAdapterPosition(child));
            }
            // Returning false never claims the gesture, so the RecyclerView keeps handling
            // scrolling and its children still get their own clicks.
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
     * Callbacks from RecyclerTouchListener; each one receives the touched row view and its adapter
     * position.
     */
    public interface ClickListener {
        void onClick(View view, int position);

        void onDoubleTap(View view, int position);

        void onLongClick(View view, int position);
    }
}
