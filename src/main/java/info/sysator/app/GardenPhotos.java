/*
 * Shows one garden's details above a grid of the signed-in user's garden photos, and links to
 * screens for adding an activity, listing activities and uploading a photo. onCreate takes the
 * garden key from the launching intent, reads the garden record once to fill the header and cache
 * its crop and country, and binds a FirebaseListAdapter to the user's photo entries. Each grid
 * cell turns a stored image URL back into a file path under the storage folder and loads it with
 * Glide. The navigation handlers forward the cached garden_key, garden_crop and garden_country as
 * intent extras, so crop and country stay null until the single read returns. The adapter's
 * database listener lives until onDestroy.
 */
package info.sysator.app;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.firebase.ui.database.FirebaseListAdapter;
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

import java.util.ArrayList;

public class GardenPhotos extends BottomBarMenu implements GardenMediaChooserDialog.OnGardenMediaChoiceSubmitListener {

    private static final String TAG = "GardenPhotos";

    /**
     * Top-level database nodes: gardens are keyed by garden key, and user garden photos by user
     * uid and then photo key.
     */
    public static final String GARDENS_CHILD = "gardens";
    public static final String USER_GARDEN_PHOTOS_CHILD = "user-garden-photos";

    /**
     * Together with storageBucket this forms the prefix of every stored imageUrl; populateView
     * strips exactly this prefix, so it has to match the prefix GardenUploader writes.
     */
    private static final String gardenPhotosFolder  =  "garden-photos/images/";

    private static final String storageBucket = "gs://garden-storage.example/";

    /**
     * Node user-garden-photos/<uid>, the source of the grid query.
     */
    private DatabaseReference mGardenPhotosDatabaseRef;

    private DatabaseReference mDatabaseRef;
    private StorageReference mStorageRef;

    private FirebaseAnalytics mFirebaseAnalytics;
    private static final String VIEW_GARDEN_PHOTOS = "view_garden_photos";

    private FirebaseUser user;
    private FirebaseListAdapter mFirebaseAdapter;

    private TextView tvGardensCount;
    private long mMyGardensCount;

    private GridView mGridView;
    private GridViewAdapter mGridAdapter;
    private ArrayList<GardenPhoto> mGridData;

    private ProgressBar mProgressBar;

    private String user_key;

    /**
     * garden_key comes from the intent; crop and country are filled in only by the asynchronous
     * garden read.
     */
    private String garden_key;
    private String garden_crop;
    private String garden_country;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_garden_photos);

        // "photos" marks the photos button as active, so only the activities and upload buttons
        // get click handlers.
        setupGardenViewChooser("photos");

        // mAuth is not declared here, so it comes from BottomBarMenu and may already be set there.
        if(mAuth == null) {
            mAuth = FirebaseAuth.getInstance();
        }
        user = mAuth.getCurrentUser();

        mDatabaseRef = FirebaseDatabase.getInstance().getReference();
        // This is the same per-user path that GardenUploader writes its second copy of each photo
        // entry to.
        mGardenPhotosDatabaseRef = mDatabaseRef.child(USER_GARDEN_PHOTOS_CHILD).child(user.getUid());

        // Storage folder holding the garden photos
        mStorageRef = FirebaseStorage.getInstance().getReferenceFromUrl(storageBucket + gardenPhotosFolder);

        // This key is used as a database child below and is forwarded to every screen this
        // activity opens.
        garden_key = getIntent().getStringExtra("garden-key");
        Log.i(TAG, "Loading GARDEN PHOTOS " + garden_key);

        Button btnAddActivity = (Button) findViewById(R.id.btnAddActivity);
        btnAddActivity.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Intent myIntent = new Intent(v.getContext(), GardenActivityAdd.class);
                myIntent.putExtra("garden-key",garden_key);
                // Crop and country are null if the user taps before the garden read has finished.
                myIntent.putExtra("garden-crop",garden_crop);
                myIntent.putExtra("garden-country",garden_country);
                startActivityForResult(myIntent, 0);
                overridePendingTransition(0,0);
            }
        });

        // GET GARDEN INFO
        mDatabaseRef.child(GARDENS_CHILD).child(garden_key).addListenerForSingleValueEvent(new ValueEventListener() {
            // Runs once with the current value of gardens/<garden_key>; later edits to the garden
            // do not refresh this header.
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Garden garden = dataSnapshot.getValue(Garden.class);
                // A key whose garden no longer exists leaves the details empty.
                if (garden == null) return;
                // Cached for the navigation intents, which read these fields only when a button is
                // tapped.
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
                // The leading space separates each number from its unit in the layout.
                tvGardenLengthUnits.setText(" " + garden.getGardenLengthUnits());
                tvGardenWidth.setText(garden.getGardenWidth());
                tvGardenWidthUnits.setText(" " + garden.getGardenWidthUnits());
                tvGardenPlants.setText(garden.getGardenPlants());
                tvGardenPlantsUnits.setText(" " + garden.getGardenPlantsUnits());
                // Empty notes are hidden so that they leave no blank row.
                if(garden.getNotes().length() == 0) {
                    tvNotes.setVisibility(View.GONE);
                } else {
                    tvNotes.setVisibility(View.VISIBLE);
                }

                // SET CROP ICON
                if("Other".equals(garden.getCrop())) {
                    // "Other" has no crop-specific icon, so the generic crops drawable is used.
                    ivCrop.setImageDrawable(ContextCompat.getDrawable(GardenPhotos.this, R.drawable.crops));
                } else {
                    // The crop name is mapped to a drawable resource name, for example "Sweet
                    // Corn" becomes "sweet_corn". getIdentifier returns 0 when no drawable has
                    // that name.
                    String imageID = garden.getCrop().toLowerCase().replace(" ","_");
                    int drawableID = getResources().getIdentifier(imageID, "drawable", getPackageName());
                    ivCrop.setImageResource(drawableID);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A failed read is only logged; the header keeps its layout defaults and crop and
                // country stay null.
                Log.w(TAG, "getUser:onCancelled", databaseError.toException());
            }
        });

        mGridView = (GridView) findViewById(R.id.gvMyGardenPhotos);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);

        // List the user's garden photos, newest first
        mFirebaseAdapter = new FirebaseListAdapter<GardenPhoto>(this, GardenPhoto.class, R.layout.layout_my_garden_photo_item , mGardenPhotosDatabaseRef.orderByChild("negDateTime")) {
            // negDateTime is minus the upload time in milliseconds, so the ascending query puts
            // later uploads first. Each row builds a storage reference from the stored URL and
            // loads it into the cell.
            @Override
            protected void populateView(View v, GardenPhoto gardenPhoto, int position) {
                String filename = gardenPhoto.getImageUrl().replace(storageBucket+gardenPhotosFolder,"");

                //Create a reference with an initial file path and name
                StorageReference imageRef = mStorageRef.child(filename);

                //load into the grid item's ImageView
                ImageView imageView = (ImageView) v.findViewById(R.id.grid_item_image);
                // FirebaseImageLoader lets Glide fetch straight from a StorageReference; fitCenter
                // scales the image to the cell.
                Glide.with(GardenPhotos.this)
                        .using(new FirebaseImageLoader())
                        .load(imageRef)
                        .fitCenter()
                        .crossFade()
                        .into(imageView);
            }
        };
        // The adapter redraws the grid whenever the queried node changes, so new uploads show up
        // without a reload.
        mGridView.setAdapter(mFirebaseAdapter);


        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Logged once each time this screen is created.
        mFirebaseAnalytics.logEvent(VIEW_GARDEN_PHOTOS, null);
    }

    /*
    *
    * GARDEN VIEW CHOOSER MENU
    *
    * */

    protected void setupGardenViewChooser(String active){
        /*
        GARDEN ACTIVITIES VIEW CHOOSER BUTTON
         */
        ImageButton btnViewGardenActivities = (ImageButton) findViewById(R.id.btnViewGardenActivities);
        // Handles three buttons. A button whose name matches active gets a black background and a
        // green highlighter and no click handler; the others get their navigation handlers. The
        // photos button never gets a handler here.
        ImageButton btnViewGardenActivitiesHighlighter = (ImageButton) findViewById(R.id.btnViewGardenActivitiesHighlighter);
        if(active == "activities") {
            btnViewGardenActivities.setBackgroundColor(Color.BLACK);
            btnViewGardenActivitiesHighlighter.setBackgroundColor(Color.parseColor("#71a455"));
        } else {
            btnViewGardenActivities.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent myIntent = new Intent(v.getContext(), GardenActivitiesActivity.class);
                    myIntent.putExtra("garden-key",garden_key);
                    myIntent.putExtra("garden-crop",garden_crop);
                    myIntent.putExtra("garden-country",garden_country);
                    // NO_HISTORY keeps the activities screen off the back stack once the user
                    // leaves it.
                    myIntent.setFlags(myIntent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivityForResult(myIntent, 0);
                    overridePendingTransition(0,0);
                }
            });
        }


        /*
         GARDEN PHOTO UPLOAD BUTTON
         */
        ImageButton btnUploadGardenPhoto = (ImageButton) findViewById(R.id.btnUploadGardenPhoto);
        ImageButton btnUploadGardenPhotoHighlighter = (ImageButton) findViewById(R.id.btnUploadGardenPhotoHighlighter);
        if(active == "uploadgardenphoto") {
            btnUploadGardenPhoto.setBackgroundColor(Color.BLACK);
            btnUploadGardenPhotoHighlighter.setBackgroundColor(Color.parseColor("#71a455"));
        } else {
            btnUploadGardenPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the camera-or-gallery chooser instead of going straight to the
                    // uploader.
                    uploadButtonClick(v);
                }

            });
        }
        /*
        GARDEN VIEW PHOTOS BUTTON
         */
        ImageButton btnViewGardenPhotos = (ImageButton) findViewById(R.id.btnViewGardenPhotos);
        ImageButton btnViewGardenPhotosHighlighter = (ImageButton) findViewById(R.id.btnViewGardenPhotosHighlighter);
        if(active == "photos") {
            btnViewGardenPhotos.setBackgroundColor(Color.BLACK);
            btnViewGardenPhotosHighlighter.setBackgroundColor(Color.parseColor("#71a455"));
        }
    }

    /*
    UPLOAD BUTTON
     */

    public void uploadButtonClick(View uploadButton) {
        // This activity implements the dialog's submit listener, and the choice returns through
        // onGardenMediaChoiceSubmit.
        GardenMediaChooserDialog dialog = new GardenMediaChooserDialog();
        dialog.show(getFragmentManager(), "dialog");
    }

    @Override
    public void onGardenMediaChoiceSubmit(int choice) {
        System.out.println("GardenMediaSource : " + choice);
        Intent myIntent = new Intent(getApplicationContext(), GardenUploader.class);
        // The choice is sent as a string; GardenUploader handles "0" as camera and "1" as gallery.
        myIntent.putExtra("GardenMediaSource", "" + choice);
        myIntent.putExtra("garden-key",garden_key);
        myIntent.putExtra("garden-crop",garden_crop);
        // Country is not forwarded; GardenPhotos reads it again from the garden record when it is
        // reopened after upload.
        myIntent.setFlags(myIntent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivityForResult(myIntent, 0);
        overridePendingTransition(0,0);
    }

    /**
     * Caches an activity row's text and image views, looked up by id once per holder.
     */
    public static class GardenPhotosAddedViewHolder extends RecyclerView.ViewHolder {
        public TextView tvActivity;
        public TextView tvDateTimeActivity;
        public ImageView ivActivity;

        public GardenPhotosAddedViewHolder(View v) {
            super(v);
            tvActivity = (TextView) itemView.findViewById(R.id.tvActivity);
            tvDateTimeActivity = (TextView) itemView.findViewById(R.id.tvDateTimeActivity);
            ivActivity = (ImageView) itemView.findViewById(R.id.ivActivity);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the list's database listener along with the screen.
        mFirebaseAdapter.cleanup();
    }
}
