/*
 * Shows one garden's details and its logged activities, and opens the add-activity, photo-upload
 * and photo-gallery screens. onCreate takes the garden key from the launching intent and reads the
 * garden record once to fill the header views. It then binds a live list of that garden's
 * activities, ordered by negDateTimeActivity so that later dates come first. Crop and country
 * start as intent extras and are replaced once the garden record loads; every outgoing intent
 * forwards them with the key. The list adapter's listener is released in onDestroy.
 */
package info.sysator.app;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Implements the media-chooser listener so that the dialog opened by uploadButtonClick can pass
 * the chosen source to onGardenMediaChoiceSubmit.
 */
public class GardenActivitiesActivity extends BottomBarMenuGarden implements GardenMediaChooserDialog.OnGardenMediaChoiceSubmitListener {

    private static final String TAG = "GardenActivitiesActivity";
    /**
     * Top-level node of gardens keyed by garden key; read once in onCreate.
     */
    public static final String GARDENS_CHILD = "gardens";
    /**
     * Activities are stored as garden-activities/<garden key>/<activity key>, the same path
     * GardenActivityAdd writes to.
     */
    public static final String GARDEN_ACTIVITIES_CHILD = "garden-activities";

    /**
     * Comes from the "garden-key" extra and is used in both database paths below, so it must be
     * set by every screen that opens this one.
     */
    private String garden_key;
    /**
     * Initially the intent's value; overwritten by the stored garden's crop once the header read
     * completes.
     */
    private String garden_crop; // crop name, e.g. Maize
    private String garden_country;

    // Firebase analytics
    private static final String VIEW_GARDEN_ACTIVITIES = "view_garden_activities";
    private FirebaseAnalytics mFirebaseAnalytics;

    private DatabaseReference mDatabaseRef;

    private String user_key;
    private FirebaseUser user;

    private FirebaseRecyclerAdapter<GardenActivityAdded, GardenActivityAddedViewHolder> mFirebaseAdapter;
    private LinearLayoutManager mLinearLayoutManager;

    private RecyclerView mGardenActivityAddedRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_garden);
        // Passes "activities" as the active tab, so setupGardenViewChooser highlights that button
        // and gives it no navigation.
        setupBottomBarMenuGarden("garden");
        setupGardenViewChooser("activities");

        // Creates the authentication instance only if it has not already been set.
        if (mAuth == null) mAuth = FirebaseAuth.getInstance();
        // User related
        user = mAuth.getCurrentUser();

        mDatabaseRef = FirebaseDatabase.getInstance().getReference();

        // Obtain data sent with the intent
        garden_key = getIntent().getStringExtra("garden-key");
        garden_crop = getIntent().getStringExtra("garden-crop");
        garden_country = getIntent().getStringExtra("garden-country");


        Button btnAddActivity = (Button) findViewById(R.id.btnAddActivity);
        btnAddActivity.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent myIntent = new Intent(v.getContext(), GardenActivityAdd.class);
                myIntent.putExtra("garden-key", garden_key);
                myIntent.putExtra("garden-crop", garden_crop);
                myIntent.putExtra("garden-country", garden_country);
                // With NO_HISTORY the add screen does not stay on the back stack after the user
                // leaves it.
                myIntent.setFlags(myIntent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivityForResult(myIntent, 0);
                overridePendingTransition(0, 0);
            }
        });

        // This is a single read, not a listener, so the header shows the garden as it was when the
        // screen opened and does not refresh after later edits.
        mDatabaseRef.child(GARDENS_CHILD).child(garden_key).addListenerForSingleValueEvent(
                new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Get garden value
                        Garden garden = dataSnapshot.getValue(Garden.class);
                        // A key whose garden no longer exists leaves the details empty.
                        if (garden == null) return;
                        // After this line, buttons tapped later forward the stored crop and
                        // country instead of the intent-supplied ones.
                        garden_crop = garden.getCrop();
                        garden_country = garden.getCountry();

                        ImageView ivCrop = (ImageView) findViewById(R.id.ivCrop);

                        TextView tvCrop = (TextView) findViewById(R.id.tvCrop);
                        TextView tvNotes = (TextView) findViewById(R.id.tvNotes);
                        TextView tvGardenLength = (TextView) findViewById(R.id.tvGardenLength);
                        TextView tvGardenLengthUnits = (TextView) findViewById(R.id.tvGardenLengthUnits);
                        TextView tvGardenWidth = (TextView) findViewById(R.id.tvGardenWidth);
                        TextView tvGardenWidthUnits = (TextView) findViewById(R.id.tvGardenWidthUnits);
                        TextView tvGardenPlants = (TextView) findViewById(R.id.tvGardenPlants);
                        TextView tvGardenPlantsUnits = (TextView) findViewById(R.id.tvGardenPlantsUnits);

                        tvCrop.setText(garden.getCrop());
                        tvNotes.setText(garden.getNotes());
                        tvGardenLength.setText(garden.getGardenLength());
                        // The leading space separates each unit from the number in the
                        // neighbouring view, for example "10" followed by " m".
                        tvGardenLengthUnits.setText(" " + garden.getGardenLengthUnits());
                        tvGardenWidth.setText(garden.getGardenWidth());
                        tvGardenWidthUnits.setText(" " + garden.getGardenWidthUnits());
                        tvGardenPlants.setText(garden.getGardenPlants());
                        tvGardenPlantsUnits.setText(" " + garden.getGardenPlantsUnits());

                        // Hides an empty notes row so that it leaves no blank gap; getNotes must
                        // not return null here, or length() throws.
                        if (garden.getNotes().length() == 0) {
                            tvNotes.setVisibility(View.GONE);
                        } else {
                            tvNotes.setVisibility(View.VISIBLE);
                        }

                        // The crop "Other" uses the generic crops drawable instead of a per-crop
                        // image.
                        if ("Other".equals(garden.getCrop())) {
                            ivCrop.setImageDrawable(ContextCompat.getDrawable(GardenActivitiesActivity.this, R.drawable.crops));
                        } else {
                            // Drawable resource named after the crop
                            String imageID = garden.getCrop().toLowerCase().replace(" ", "_");
                            // The crop name is mapped to a drawable name, for example "Sweet
                            // Potato" to sweet_potato; getIdentifier returns 0 when no drawable
                            // has that name.
                            int drawableID = getResources().getIdentifier(imageID, "drawable", getPackageName());
                            ivCrop.setImageResource(drawableID);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // On failure the header views stay as the layout defines them; the only
                        // action is a warning in the log.
                        Log.w(TAG, "getUser:onCancelled", databaseError.toException());
                    }
                });

        // Display of garden activities uses a RecyclerView
        mGardenActivityAddedRecyclerView = (RecyclerView) findViewById(R.id.rvGardenActivities);
        // A fixed size lets the RecyclerView skip re-measuring itself when the adapter's contents
        // change.
        mGardenActivityAddedRecyclerView.setHasFixedSize(true);
        mLinearLayoutManager = new LinearLayoutManager(this);
        // Rows fill from the top, so the first item of the query, the newest activity, appears at
        // the top.
        mLinearLayoutManager.setStackFromEnd(false);

        // The query sorts children ascending by negDateTimeActivity, which holds minus the
        // activity day's epoch milliseconds, so a later day has a smaller value and is listed
        // first.
        mFirebaseAdapter = new FirebaseRecyclerAdapter<GardenActivityAdded, GardenActivityAddedViewHolder> (
                GardenActivityAdded.class,
                R.layout.layout_garden_activity_added_item,
                GardenActivityAddedViewHolder.class,
                mDatabaseRef.child(GARDEN_ACTIVITIES_CHILD + "/" + garden_key).orderByChild("negDateTimeActivity"))
        {
            @Override
            protected void populateViewHolder(GardenActivityAddedViewHolder viewHolder,
                                              GardenActivityAdded gardenActivity, int position) {


                try {
                    // The string was written as yyyy-MM-dd by GardenActivityAdd; it is parsed as
                    // midnight of that day in the device's default time zone.
                    String dateString = gardenActivity.getDateTimeActivity();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    Date date = sdf.parse(dateString);
                    long startDate = date.getTime();

                    // The relative-time text from TimeAgo is shown ahead of the raw date, as
                    // "<relative> on <date>".
                    TimeAgo timeAgo = new TimeAgo(getApplicationContext());

                    viewHolder.tvActivity.setText(gardenActivity.getActivity());
                    viewHolder.tvDateTimeActivity.setText(timeAgo.timeAgo(startDate) + " on " + gardenActivity.getDateTimeActivity());
                } catch (ParseException ex) {
                    // If the stored date does not match the pattern, the row shows only "On
                    // <date>" without the relative phrase.
                    viewHolder.tvActivity.setText(gardenActivity.getActivity());
                    viewHolder.tvDateTimeActivity.setText("On " + gardenActivity.getDateTimeActivity());
                }

                // Maps the activity name to a drawable name in the same way, for example "Hand
                // Spraying" to hand_spraying.
                String imageID = gardenActivity.getActivity().toLowerCase().replace(" ", "_");
                int drawableID = getResources().getIdentifier(imageID, "drawable", getPackageName());
                viewHolder.ivActivity.setImageResource(drawableID);
            }
        };

        // Scroll when a new activity arrives
        mFirebaseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            // The list scrolls to the new rows only when no row is fully visible yet (position -1,
            // as during the first load) or when the insert is at the end and the row just before
            // it was the last fully visible one. Example: 6 rows after inserting at position 5
            // gives 5 >= 5, so the list scrolls if row 4 was last visible.
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                int activityCount = mFirebaseAdapter.getItemCount();
                int lastVisiblePosition =
                        mLinearLayoutManager.findLastCompletelyVisibleItemPosition();
                // If the recycler view is initially being loaded or the
                // user is at the bottom of the list, scroll to show the
                // newly added item.
                if (lastVisiblePosition == -1 ||
                        (positionStart >= (activityCount - 1) &&
                                lastVisiblePosition == (positionStart - 1))) {
                    mGardenActivityAddedRecyclerView.scrollToPosition(positionStart);
                }
            }
        });




        mGardenActivityAddedRecyclerView.setLayoutManager(mLinearLayoutManager);
        mGardenActivityAddedRecyclerView.setAdapter(mFirebaseAdapter);

        // Initialise Analytics
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Logs one view event each time this screen is created.
        mFirebaseAnalytics.logEvent(VIEW_GARDEN_ACTIVITIES, null);
    }

    /**
     * Sets up the three tab buttons. The button whose name matches active gets highlight colours
     * and no navigation; each other button gets its click handler. The activities button's handler
     * is empty, so tapping it from another tab does nothing.
     */
    protected void setupGardenViewChooser(String active) {
        ImageButton btnViewGardenActivities = (ImageButton) findViewById(R.id.btnViewGardenActivities);
        ImageButton btnViewGardenActivitiesHighlighter = (ImageButton) findViewById(R.id.btnViewGardenActivitiesHighlighter);

        if (active == "activities") {
            btnViewGardenActivities.setBackgroundColor(Color.BLACK);
            btnViewGardenActivitiesHighlighter.setBackgroundColor(Color.parseColor("#71a455"));
        } else {
            btnViewGardenActivities.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                }
            });
        }

        ImageButton btnUploadGardenPhoto = (ImageButton) findViewById(R.id.btnUploadGardenPhoto);
        ImageButton btnUploadGardenPhotoHighlighter = (ImageButton) findViewById(R.id.btnUploadGardenPhotoHighlighter);

        if (active == "upload") {
            btnUploadGardenPhoto.setBackgroundColor(Color.BLACK);
            btnUploadGardenPhotoHighlighter.setBackgroundColor(Color.parseColor("#71a455"));
        } else {
            btnUploadGardenPhoto.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Opens the media chooser instead of starting an activity directly; the upload
                    // screen is started later from onGardenMediaChoiceSubmit.
                    uploadButtonClick(v);
                }
            });
        }

        ImageButton btnViewGardenPhotos = (ImageButton) findViewById(R.id.btnViewGardenPhotos);
        ImageButton btnViewGardenPhotosHighlighter = (ImageButton) findViewById(R.id.btnViewGardenPhotosHighlighter);

        if (active == "photos") {
            btnViewGardenPhotos.setBackgroundColor(Color.parseColor("#F5F5F5"));
            btnViewGardenPhotosHighlighter.setBackgroundColor(Color.parseColor("#71a455"));
        } else {
            btnViewGardenPhotos.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // Opens the photo gallery for the same garden, forwarding the key, crop and
                    // country the same way the add button does.
                    Intent myIntent = new Intent(v.getContext(), GardenPhotos.class);
                    myIntent.putExtra("garden-key", garden_key);
                    myIntent.putExtra("garden-crop", garden_crop);
                    myIntent.putExtra("garden-country", garden_country);
                    myIntent.setFlags(myIntent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivityForResult(myIntent, 0);
                    overridePendingTransition(0, 0);
                }
            });
        }
    }

    /**
     * Looks up the three row views once per inflated row, so populateViewHolder only sets their
     * text and images.
     */
    public static class GardenActivityAddedViewHolder extends RecyclerView.ViewHolder {

        public TextView tvActivity;
        public TextView tvDateTimeActivity;
        public ImageView ivActivity;

        public GardenActivityAddedViewHolder(View v) {
            super(v);
            tvActivity = (TextView) itemView.findViewById(R.id.tvActivity);
            tvDateTimeActivity = (TextView) itemView.findViewById(R.id.tvDateTimeActivity);
            ivActivity = (ImageView) itemView.findViewById(R.id.ivActivity);
        }
    }

    // Shows the dialog for choosing the garden media source
    public void uploadButtonClick(View uploadButton){
        // The dialog is shown through the framework fragment manager under the tag "dialog".
        GardenMediaChooserDialog dialog = new GardenMediaChooserDialog();
        dialog.show(getFragmentManager(), "dialog");


    }

    //this is an interface method that we implement from GardenMediaChooserDialog
    @Override
    public void onGardenMediaChoiceSubmit(int choice) {
        // Writes the choice to standard output rather than to the Android log.
        System.out.println("GardenMediaSource : " + choice);
        Intent myIntent = new Intent(getApplicationContext(), GardenUploader.class);
        // Sent as a string (choice 2 becomes "2"); unlike the other outgoing intents, no country
        // extra is added.
        myIntent.putExtra("GardenMediaSource", "" + choice);
        myIntent.putExtra("garden-key", garden_key);
        myIntent.putExtra("garden-crop", garden_crop);

        // No NO_HISTORY flag is set here, so the uploader stays on the back stack.
        startActivityForResult(myIntent, 0);
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the list's database listener along with the screen.
        mFirebaseAdapter.cleanup();
    }
}
