/*
 * Lets the user pick a photo from the camera or the gallery, previews it, then uploads it to
 * Firebase Storage and records it in the database for the current garden. onCreate reads the
 * garden key, the crop and the media choice from the intent, builds a location client, and
 * launches the camera or the gallery picker right away; onActivityResult shows the result in
 * imagePreview. On send, the bytes are taken from the preview as it is drawn, a file name is
 * chosen, the upload starts, and a GardenPhoto entry with notes, last known location and
 * timestamps is written to two paths once the upload succeeds. photoImageUri being set marks the
 * camera path for the file name, photo source and analytics event. The photos screen is opened
 * without waiting for the upload.
 */
package info.sysator.app;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class GardenUploader extends BottomBarMenu implements
        GoogleApiClient.OnConnectionFailedListener,
        GoogleApiClient.ConnectionCallbacks {

    private static final String TAG = "GardenUploader";

    /**
     * Request codes for onActivityResult; any code other than the capture code goes to the gallery
     * branch.
     */
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
    private static final int RESULT_LOAD_IMG = 1;

    private static final String SENT_CAMERA_GARDEN_PHOTO = "sent_camera_garden";
    private static final String SENT_GALLERY_GARDEN_PHOTO = "sent_gallery_garden";

    private FirebaseAnalytics mFirebaseAnalytics;

    private static final int MEDIA_TYPE_IMAGE = 1;

    // directory name to store captured images
    private static final String IMAGE_DIRECTORY_NAME = "sysator";

    /**
     * Must match the prefix GardenPhotos strips from imageUrl to rebuild each file path.
     */
    private static final String storageBucket = "gs://garden-storage.example/";
    private static final String gardensFolder  =  "garden-photos/images/";

    private Uri downloadUrl;

    private GoogleApiClient mGoogleApiClient;

    /**
     * First cached by onConnected, then refreshed on each send while the client is connected.
     */
    private Location mLastLocation;

    private static final FirebaseStorage mFirebaseStorage = FirebaseStorage.getInstance();

    /**
     * Set only by takePhoto, so a non-null value marks a camera photo.
     */
    private Uri photoImageUri;
    private Uri galleryImageUri;
    private ImageView imagePreview;

    /**
     * Holds "0" for camera or "1" for gallery, as sent by GardenPhotos.
     */
    private String gardenMediaType;

    private String garden_key;
    private String garden_crop;

    /**
     * Expects the preview to already show the chosen image, because the uploaded bytes are read
     * from the ImageView and not from a file.
     */
    private void sendGardenPhotoButtonClick(final View button) {
        FirebaseUser user = mAuth.getCurrentUser();
        String photoSource = "";

        // With no signed-in user, both Firebase and Google sign-in are signed out and the welcome
        // screen opens; nothing is uploaded.
        if (user == null) {
            mAuth.signOut();
            Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                    new ResultCallback<Status>() {

                        @Override
                        public void onResult(@NonNull Status status) {
                            Intent myIntent = new Intent(button.getContext(), WelcomeActivityGoogle.class);
                            startActivityForResult(myIntent, 0);
                            overridePendingTransition(0,0);
                        }
                    });

        } else {
            // Bucket root; the folder and file name are appended below.
            StorageReference storageRef = mFirebaseStorage.getReferenceFromUrl(storageBucket);

            String filename;
            //Check if a new image was taken by the camera to get a unique filename
            if(photoImageUri!=null) {
                // Reuses the camera file's name, cg_garden_camera_<yyyyMMdd_HHmmss>_<nn>.jpg, as
                // the storage name.
                filename = photoImageUri.getLastPathSegment();
                photoSource = "camera";
            } else {
                //If no image took by the camera we are using a random technique to get a unique filename every time for gallery photos
                //First we are using today's date and time as the first part of the filename
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
                //Then a random two-digit number
                Random rand = new Random();
                // nextInt(90) gives 0 to 89, so the suffix is always two digits, from 10 to 99.
                int random = rand.nextInt(90) + 10;

                filename = "cg_garden_gallery_" + timeStamp + "_" + random + ".jpg";
                photoSource = "gallery";
            }

            // Full object path: garden-photos/images/<filename>.
            StorageReference gardenImagesRef = storageRef.child(gardensFolder + filename);

            imagePreview=(ImageView)findViewById(R.id.imagePreview);

            // Get the data from an ImageView as bytes
            imagePreview.setDrawingCacheEnabled(true);
            // The drawing cache holds what the ImageView renders, so the upload is the preview at
            // view size, encoded as JPEG at quality 100.
            imagePreview.buildDrawingCache();
            Bitmap bitmap = imagePreview.getDrawingCache();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] data = baos.toByteArray();

            // putBytes runs in the background; the rest of this method goes on at once, and the
            // listeners fire later.
            UploadTask uploadTask = gardenImagesRef.putBytes(data);
            uploadTask.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    Toast.makeText(getApplicationContext(),"Garden photo upload failed",Toast.LENGTH_SHORT).show();
                }
            }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    downloadUrl = taskSnapshot.getDownloadUrl();
                }
            });

            // Write the photo entry to the database
            DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();

            EditText et = (EditText) findViewById(R.id.notes);
            String notes = et.getText().toString();
            // Latitude and longitude stay empty strings when no location permission is granted or
            // no location is known.
            String lat = "";
            String lng = "";
            String dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
            // For example, a time of 1,000,000 ms gives -1,000,000; a later upload is more
            // negative and so sorts first in GardenPhotos' ascending query.
            long negDateTime = -1*new Date().getTime();


                /////////////////////////////////////////
                // GET LAST KNOWN LOCATION
                /////////////////////////////////////////

                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED
                        || ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {

                    // getLastLocation can return null, for example when no fix has been obtained
                    // yet. While the client is connected this is read fresh on every send;
                    // otherwise the value cached in onConnected is kept.
                    if (mGoogleApiClient.isConnected()) mLastLocation = LocationServices.FusedLocationApi.getLastLocation(
                            mGoogleApiClient);

                    // Without a fix, the entry is still written, with empty coordinates.
                    if (mLastLocation != null) {
                        lat = String.valueOf(mLastLocation.getLatitude());
                        lng = String.valueOf(mLastLocation.getLongitude());
                    }
                }


                    /////////////////////////////////////////
                    // ADD PHOTO TO DATABASE
                    /////////////////////////////////////////


                    //Store it in the database
                    //Get a key for the new image
                    String garden_photo_key = mDatabase.child("garden-photos").push().getKey();
                    //Create the image object
                    GardenPhoto gardenPhoto = new GardenPhoto(user.getUid(),
                            user.getDisplayName(),
                            user.getEmail(),
                            user.getPhotoUrl() == null ? null : user.getPhotoUrl().toString(),
                            photoSource,
                            garden_key,
                            garden_crop,
                            notes,
                            lat,
                            lng,
                            storageBucket + gardensFolder + filename,
                            dateTime,
                            negDateTime
                    );
                    // The same map is stored under both paths, so the two copies share one push
                    // key and the same content.
                    Map<String, Object> gardenPhotoValues = gardenPhoto.toMap();
                    //Save it to multiple locations
                    Map<String, Object> childUpdates = new HashMap<>();
                    // The global copy; the second path is the per-user node GardenPhotos lists.
                    childUpdates.put("/garden-photos/" + garden_photo_key, gardenPhotoValues);
                    childUpdates.put("/user-garden-photos/" + user.getUid() + "/" + garden_photo_key, gardenPhotoValues);

                    // Both paths go in a single updateChildren call, so they are applied together
                    // as one update, once the photo is stored.
                    uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            mDatabase.updateChildren(childUpdates);
                            // Runs only if the upload succeeds; a failed upload writes no database
                            // entry and shows only the failure toast.
                            Toast.makeText(getApplicationContext(),"Garden photo uploaded successfully",Toast.LENGTH_SHORT).show();
                        }
                    });

                    // FIREBASE ANALYTICS
                    mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
                    // The analytics event follows the same camera-or-gallery test used for the
                    // file name.
                    if(photoImageUri!=null) {
                        mFirebaseAnalytics.logEvent(SENT_CAMERA_GARDEN_PHOTO, null);
                    } else {
                        mFirebaseAnalytics.logEvent(SENT_GALLERY_GARDEN_PHOTO, null);
                    }

                    // Opens the photos screen right away, before the upload finishes; the new
                    // entry appears in its grid once the database write lands.
                    Intent photosIntent = new Intent(button.getContext(), GardenPhotos.class);
                    photosIntent.putExtra("garden-key",garden_key);
                    photosIntent.putExtra("garden-crop",garden_crop);
                    // NO_HISTORY keeps the photos screen off the back stack once the user leaves
                    // it.
                    photosIntent.setFlags(photosIntent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivityForResult(photosIntent, 0);
                    overridePendingTransition(0,0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_garden_uploader);

        // Sets up the bottom bar from BottomBarMenu with "garden" as the active item.
        setupBottomBarMenu("garden");

        garden_key = getIntent().getStringExtra("garden-key");
        garden_crop = getIntent().getStringExtra("garden-crop");

        if (mGoogleApiClient == null) {
            // enableAutoManage ties the client's connect and disconnect to this activity's
            // lifecycle and reports failures to onConnectionFailed.
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .enableAutoManage(this /* FragmentActivity */,
                            this /* OnConnectionFailedListener */)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }

        imagePreview=(ImageView)findViewById(R.id.imagePreview);

        // "0" starts the camera and "1" the gallery picker; any other value launches neither.
        gardenMediaType = getIntent().getStringExtra("GardenMediaSource");

        Button sendGardenPhotoButton = (Button) findViewById(R.id.sendGardenPhotoButton);
        sendGardenPhotoButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                sendGardenPhotoButtonClick(v);
            }
        });

        switch(gardenMediaType) {
            case "0":
                //take photo
                takePhoto();
                break;
            case "1":
                loadImageFromGallery(imagePreview);
                break;
        }
    }

    /**
     * The target file is created before the camera starts, so the camera writes the full image
     * there, and the kept URI later supplies both the preview and the storage file name.
     */
    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        photoImageUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);

        // start the image capture Intent
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoImageUri);
        startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
    }

    /**
     * The picked image comes back in onActivityResult with RESULT_LOAD_IMG.
     */
    public void loadImageFromGallery(View view) {
        // Create intent to Open Image applications like Gallery, Google Photos
        Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Start the Intent
        startActivityForResult(galleryIntent, RESULT_LOAD_IMG);
    }

    /**
     * Receiving activity result method will be called after closing the camera
     * */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // if the result is capturing Image
        if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
            // On success the image is already at photoImageUri, so it only needs to be loaded into
            // the preview.
            if (resultCode == RESULT_OK) {
                // successfully captured the image
                // display it in image view
                previewCapturedImage();
            } else if (resultCode == RESULT_CANCELED) {
                // user cancelled Image capture
                Toast.makeText(getApplicationContext(),
                        "User cancelled image capture", Toast.LENGTH_SHORT)
                        .show();
            } else {
                // failed to capture image
                Toast.makeText(getApplicationContext(),
                        "Sorry! Failed to capture image", Toast.LENGTH_SHORT)
                        .show();
            }
        } else { // if the result is image from gallery
            // Any exception while reading the result or loading it with Glide is caught and shown
            // as a toast.
            try {
                // A cancelled pick or a result with no data goes to the "haven't picked" message.
                if(requestCode == RESULT_LOAD_IMG && resultCode == RESULT_OK && data != null) {
                    galleryImageUri =data.getData();
                    Glide.with(this).load(galleryImageUri).into(imagePreview);
                }
                else {
                    Toast.makeText(this, "You haven't picked Image",Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Toast.makeText(this, "Something went wrong", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Display image from a path to ImageView
     */
    private void previewCapturedImage() {
        try {
            // Makes the preview visible before Glide loads the captured file into it.
            imagePreview.setVisibility(View.VISIBLE);

            Glide.with(this).load(photoImageUri).into(imagePreview);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creating file uri to store image
     */
    private Uri getOutputMediaFileUri(int type) {
        return Uri.fromFile(getOutputMediaFile());
    }
    /**
     * Builds <external storage>/sysator/cg_garden_camera_<yyyyMMdd_HHmmss>_<nn>.jpg. mkdirs does
     * nothing if the folder already exists.
     */
    private File getOutputMediaFile() {
        // External sdcard location
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), IMAGE_DIRECTORY_NAME);

        // Create the storage directory if it does not exist
        mediaStorageDir.mkdirs();

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        Random rand = new Random();
        // Two-digit suffix from 10 to 99, as in the gallery file names.
        int n = rand.nextInt(90) + 10;

        File mediaFile = new File(mediaStorageDir, "cg_garden_camera_"+ timeStamp + "_" + n + ".jpg");
        return mediaFile;
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Caches a location as soon as the client connects, so a send can use it even if the
        // client is no longer connected.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {

            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(
                    mGoogleApiClient);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Only logged; a send while suspended uses the last cached location.
        Log.i(TAG, "Location services suspended. Please reconnect.");

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // An unresolvable error has occurred and a connection to Google APIs
        // could not be established. Display an error message, or handle
        // the failure silently

        Log.d(TAG, "onConnectionFailed:" + connectionResult);
    }
}
