/*
 * Lets a signed-in user report a field incident by choosing a camera or gallery photo, naming the
 * crop and possibly a pest, and setting an intensity on a slider. Sending first checks the form.
 * It then uploads the preview's pixels as JPEG to Firebase Storage, and only after that upload
 * succeeds writes one Incident record under both the global and the per-user list in the Realtime
 * Database, logs an analytics event and opens the feed. A Google API client, connected from
 * onStart to onStop, supplies the last fused location, and the platform LocationManager is a
 * second source. The image preview's keyed and unkeyed tags carry state from the media callbacks
 * to the send step.
 */
package info.sysator.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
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

/**
 * The activity is its own media-choice, Google API connection and location listener, so all of
 * these callbacks share the fields below. mGoogleApiClient and mAuth are not declared here and are
 * inherited from BottomBarMenu.
 */
public class IncidentUploader extends BottomBarMenu implements IncidentMediaChooserDialog.OnIncidentMediaChoiceSubmitListener,
        GoogleApiClient.OnConnectionFailedListener,
        GoogleApiClient.ConnectionCallbacks,
        LocationListener
{


    private static final String TAG = "IncidentUploader";
    private LocationManager locationManager;
    private FirebaseAnalytics mFirebaseAnalytics;

    private ImageView imagePreview;
    private TextView intensityLevel;

    /**
     * Crop and pest are set again from the form at send time. Intensity level and colour are set
     * only by the slider, so they stay null, and are sent as null, until the slider first reports
     * a change.
     */
    private String incident_crop;
    private String incident_pest;
    private String incident_intensity_level;
    private String incident_intensity_color;

    private String incidentMediaSource;

    /**
     * Set before the camera is launched. The camera writes its photo to this file, the preview
     * loads it, and send reuses its last path segment as the upload file name.
     */
    private Uri photoImageUri;
    private Uri galleryImageUri;


    /**
     * Bucket root plus folder plus file name forms the image path saved in the record. The upload
     * itself builds its path from a literal equal to incidentsFolder.
     */
    private static final String storageBucket = "gs://project-6471864684453287397.appspot.com/";
    private static final String incidentsFolder = "incidents/images/";

    /**
     * A single static storage instance shared by every instance of this activity.
     */
    private static final FirebaseStorage mFirebaseStorage = FirebaseStorage.getInstance();

    private Uri downloadUrl;

    /**
     * Request codes for startActivityForResult, which onActivityResult uses to tell a camera
     * result (100) from a gallery result (1).
     */
    private static final int RESULT_CODE_CAPTURE_IMAGE = 100;
    private static final int MEDIA_TYPE_IMAGE = 1;
    private static final int RESULT_CODE_LOAD_IMG = 1;
    private static final String IMAGE_DIRECTORY_NAME = "sysator";

    /**
     * Analytics event names, chosen by the source of the sent photo.
     */
    private static final String SENT_CAMERA_INCIDENT = "sent_camera_incident";
    private static final String SENT_GALLERY_INCIDENT = "sent_gallery_incident";

    /**
     * Eleven colours from green to red, one for each slider step. The slider's max is set to
     * length - 1 = 10, so each progress value from 0 to 10 indexes exactly one colour.
     */
    private static final String[] intensityColors = new String[]{
            "#00BF1D",
            "#11C200",
            "#41C600",
            "#73CA00",
            "#A6CE00",
            "#D2C700",
            "#D59800",
            "#D96600",
            "#DD3300",
            "#E10001",
            "#E50038"
    };

    /**
     * Read at send time when the client is not connected. It is written by onConnected, by
     * onLocationChanged and by the send flow's own fused lookup.
     */
    private Location mLastLocation;

    // Location update intervals in milliseconds
    private long UPDATE_INTERVAL = 10000; /* 10 secs */
    private long FASTEST_INTERVAL = 2000; /* 2 sec */
    private LocationRequest mLocationRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_incident_uploader);

        setupBottomBarMenu("incident");

        // At creation these fields hold only what the layout starts with; sendIncidentButtonClick
        // reads the fields again.
        incident_crop = ((EditText) findViewById(R.id.crop_name)).getText().toString();
        incident_pest = ((EditText) findViewById(R.id.pest_name)).getText().toString();

        Spinner incidentType = (Spinner) findViewById(R.id.incidentType);
        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> incidentTypeAdapter = ArrayAdapter.createFromResource(this,
                R.array.incident_types_array, android.R.layout.simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        incidentTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        incidentType.setAdapter(incidentTypeAdapter);

        incidentType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String incidentType = (String) parent.getSelectedItem();
                EditText pest_name = (EditText) findViewById(R.id.pest_name);

                // Matching is by substring, so any type whose label contains one of these four
                // words shows the pest field, with a hint such as "Type of Pest". Hiding the field
                // does not clear it, and its text is still read and sent.
                if(incidentType.contains("Pest") || incidentType.contains("Disease") || incidentType.contains("Stray Animal") || incidentType.contains("Wild Animal")) {
                    pest_name.setVisibility(View.VISIBLE);
                    pest_name.setHint("Type of " + incidentType);
                } else {
                    pest_name.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Built once per activity instance unless the superclass already made one. It is connected
        // in onStart.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }

        imagePreview = (ImageView) findViewById(R.id.imagePreview);
        // The keyed tag records the photo source: default_image until a photo is loaded, then
        // camera_image or gallery_image. It is separate from the unkeyed tag that send checks.
        imagePreview.setTag(R.id.imagePreview, "default_image");

        intensityLevel = (TextView) findViewById(R.id.intensityLevel);
        SeekBar sbIntensity = (SeekBar) findViewById(R.id.sbIntensity);
        sbIntensity.setMax(intensityColors.length - 1);

        sbIntensity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 3 gives colour intensityColors[3] = #73CA00 and level "30%". Progress
                // 10 gives the last colour and "100%".
                incident_intensity_color = intensityColors[progress];
                incident_intensity_level = (progress * 10) + "%";

                intensityLevel.setTextColor(Color.parseColor(incident_intensity_color));
                intensityLevel.setText(incident_intensity_level);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        Button sendIncidentButton = (Button) findViewById(R.id.sendIncidentButton);
        sendIncidentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendIncidentButtonClick(v);
            }
        });


        imagePreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog reports the user's pick back through onIncidentMediaChoiceSubmit.
                IncidentMediaChooserDialog dialog = new IncidentMediaChooserDialog();
                dialog.show(getFragmentManager(), "dialog");
            }
        });

    }

    /**
     * Runs both form checks every time, so both errors can show at once. It goes on to the user
     * check, the upload and the record write only when the crop is non-blank and a Glide-loaded
     * photo is shown.
     */
    private void sendIncidentButtonClick(final View button) {

        EditText crop_name = (EditText) findViewById(R.id.crop_name);
        String crop_name_string = crop_name.getText().toString();

        String imagePreviewTag = String.valueOf(imagePreview.getTag());

        // A blank or whitespace-only crop is an error. There is no return here, so the photo check
        // below still runs and can mark its own error.
        if (crop_name_string.trim().length() == 0) {
            crop_name.setError("Crop is required");
            crop_name.requestFocus();
        }


        // The unkeyed tag is where Glide's into() keeps its request object. Its string form names
        // the Glide package only after a photo has been loaded into the preview, so the default
        // image fails this check.
        if (!imagePreviewTag.contains("com.bumptech.glide")) {
            // change color of text and button to red
            ((TextView) findViewById(R.id.step1)).setTextColor(Color.parseColor("#b71c1c"));
            findViewById(R.id.imagePreviewContainer).setPadding(2, 2, 2, 2);
            findViewById(R.id.imagePreviewContainer).setBackgroundColor(Color.parseColor("#b71c1c"));

            findViewById(R.id.errors).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.errors)).setText("Upload an Incident Photo above");
        } else {
            // change color of text and button to normal
            ((TextView) findViewById(R.id.step1)).setTextColor(Color.parseColor("#0aa00e"));
            findViewById(R.id.imagePreviewContainer).setPadding(0, 0, 0, 0);
            findViewById(R.id.imagePreviewContainer).setBackgroundColor(Color.WHITE);
            findViewById(R.id.errors).setVisibility(View.GONE);
        }

        if (crop_name_string.trim().length() != 0 && imagePreviewTag.contains("com.bumptech.glide")) {


            FirebaseUser user = mAuth.getCurrentUser();

            // With no Firebase user, both Firebase and Google sign-in are signed out, and the
            // welcome screen opens once Google's sign-out completes. Nothing is uploaded in that
            // case.
            if (user == null) {
                mAuth.signOut();

                Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                        new ResultCallback<Status>() {
                            @Override
                            public void onResult(@NonNull Status status) {
                                Intent myIntent = new Intent(button.getContext(), WelcomeActivityGoogle.class);
                                startActivityForResult(myIntent, 0);
                                overridePendingTransition(0, 0);
                            }
                        }
                );
                return;
            }

            StorageReference storageRef = mFirebaseStorage.getReferenceFromUrl(storageBucket);

            String filename;
            String incidentSource;

            // The preview's keyed tag names the source of the photo it shows; a camera photo keeps
            // the name of the camera's file.
            if ("camera_image".equals(imagePreview.getTag(R.id.imagePreview))) {
                // A camera photo keeps the name it was given in getOutputMediaFileUri. Any other
                // source gets a fresh gallery name.
                filename = photoImageUri.getLastPathSegment();
                incidentSource = "camera";
            } else {
                // Create a file name
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
                Random rand = new Random();
                // nextInt(90) returns 0 to 89, and adding 10 gives a two-digit suffix from 10 to
                // 99, as in cg_incident_gallery_<yyyyMMdd_HHmmss>_57.jpg.
                int random = rand.nextInt((99 - 10) + 1) + 10;
                filename = "cg_incident_gallery_" + timeStamp + "_" + random + ".jpg";
                incidentSource = "gallery";
            }

            String incidentType = ((Spinner) findViewById(R.id.incidentType)).getSelectedItem().toString();


            // Get a reference to store file at incidents/images/<FILENAME>
            StorageReference incidentImagesRef = storageRef.child("incidents/images/" + filename);


            // Get the data from an ImageView as bytes
            imagePreview.setDrawingCacheEnabled(true);
            // The uploaded bytes are the preview as drawn at the view's size, including any
            // scaling, re-encoded as JPEG at quality 100. They are not the original file.
            imagePreview.buildDrawingCache();
            Bitmap bitmap = imagePreview.getDrawingCache();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] data = baos.toByteArray();

            // The upload runs asynchronously; the record below is written once it has succeeded.
            // downloadUrl is filled in only on success and is not put in the record.
            UploadTask uploadTask = incidentImagesRef.putBytes(data);
            uploadTask.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    // Nothing is written and the form stays, so the user can send again
                    Toast.makeText(getApplicationContext(), "Photo upload failed, please send again", Toast.LENGTH_SHORT).show();
                }
            }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    // taskSnapshot.getMetadata() contains file metadata such as size, content-type, and download URL.
                    downloadUrl = taskSnapshot.getDownloadUrl();
                }
            });


            // Root reference; both record paths below are relative to it.
            DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();


            // get comments set by the incident reporter
            String notes = ((EditText) findViewById(R.id.notes)).getText().toString();
            // Coordinates stay empty unless a fix is found below; without either location
            // permission none is looked for.
            String lat = "", lng = "";

            // use the crop and pest names as entered at send time
            incident_crop = crop_name_string;
            // Read even when the pest field is hidden, so any earlier text is still sent.
            incident_pest = ((EditText) findViewById(R.id.pest_name)).getText().toString();

            // get date time when the incident is sent
            String dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
            // Negated epoch millis make a later send smaller, so -2000 sorts before -1000 and
            // ascending order on this field lists the newest first.
            long negDateTime = -1 * new Date().getTime();

            // get longitude and latitude of the current location
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                // When the client is not connected, the value cached by onConnected or
                // onLocationChanged is used as is, and it may be null.
                if (mGoogleApiClient.isConnected()) mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                if (mLastLocation == null) {
                    // With no fused location, a dialog offers the location settings or ends the
                    // whole process through System.exit. Showing the dialog does not stop the
                    // send, which goes on without coordinates unless LocationManager has a fix
                    // below.
                    new AlertDialog.Builder(this).setTitle("Please activate location")
                            .setMessage("Click ok to goto settings else exit.")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    startActivity(intent);
                                }
                            }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            System.exit(0);
                        }
                    }).show();
                }

                if (mLastLocation != null) {
                    lat = String.valueOf(mLastLocation.getLatitude());
                    lng = String.valueOf(mLastLocation.getLongitude());
                }

                locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
                // With enabledOnly false, the best provider is picked whether or not it is
                // enabled. A non-null last known fix from it replaces any fused coordinates.
                String bestProvider = locationManager.getBestProvider(new Criteria(), false);
                Location location = locationManager.getLastKnownLocation(bestProvider);

                if (location != null) {
                    lat = String.valueOf(location.getLatitude());
                    lng = String.valueOf(location.getLongitude());
                }
            }

            // push() generates a new unique child key on the client without writing anything. The
            // key is the record id and the child name under both lists.
            String incident_photo_key = mDatabase.child("incidents").push().getKey();

            // The stored photo path equals the upload path below the bucket. The user photo URL is
            // stored as null when the account has none.
            Incident incident = new Incident(incident_photo_key, user.getUid(), user.getDisplayName(), user.getEmail(), incidentSource, incidentType, user.getPhotoUrl() == null ? null : user.getPhotoUrl().toString(), incident_crop, incident_pest, incident_intensity_level, incident_intensity_color, notes, lat, lng, storageBucket + incidentsFolder + filename, dateTime, negDateTime);

            Map<String, Object> incidentValues = incident.toMap();

            // Both paths get the same map, so the single updateChildren call writes the record to
            // the global list and the per-user list together.
            Map<String, Object> childUpdates = new HashMap<>();
            childUpdates.put("/incidents/" + incident_photo_key, incidentValues);
            childUpdates.put("/user-incidents/" + user.getUid() + "/" + incident_photo_key, incidentValues);

            // The write, analytics, toast and switch to the feed happen only if the upload
            // succeeds. They use the form values read above, not any edits made while the upload
            // runs.
            uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    mDatabase.updateChildren(childUpdates);

                    mFirebaseAnalytics = FirebaseAnalytics.getInstance(IncidentUploader.this);

                    if (incidentSource.equals("camera"))
                        mFirebaseAnalytics.logEvent(SENT_CAMERA_INCIDENT, null);
                    else
                        mFirebaseAnalytics.logEvent(SENT_GALLERY_INCIDENT, null);


                    Toast.makeText(getApplicationContext(), "Incident successful", Toast.LENGTH_SHORT).show();

                    // switch to the IncidentFeed activity
                    Intent myIntent = new Intent(button.getContext(), IncidentFeed.class);
                    // The feed receives crop, pest and intensity as extras. NO_HISTORY keeps it
                    // off the back stack once the user leaves it.
                    myIntent.putExtra("incident-crop", incident_crop);
                    myIntent.putExtra("incident-pest", incident_pest);
                    myIntent.putExtra("incident-intensity", incident_intensity_level);
                    myIntent.setFlags(myIntent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivityForResult(myIntent, 0);
                    overridePendingTransition(0, 0);
                }
            });

        }

    }

    /**
     * Back presses are swallowed, so this screen can only be left through other controls.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * The int is matched as its decimal string. 0 opens the camera, 1 the gallery chooser, and any
     * other value is ignored.
     */
    @Override
    public void onIncidentMediaChoiceSubmit(final int choice) {

        System.out.println("IncidentMediaSource =====> " + choice);

        switch ("" + choice) {
            case "0":
                takePhoto();
                break;

            case "1":
                loadImageFromGallery();
                break;

            default:
                break;
        }
    }

    /**
     * The URI must be set before launch because the camera writes its photo to that file, and the
     * preview and send both read it after the result.
     */
    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // start the image capture Intent
        photoImageUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoImageUri);

        startActivityForResult(intent, RESULT_CODE_CAPTURE_IMAGE);
    }

    private void loadImageFromGallery() {
        Intent galleryIntent = new Intent();

        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

        // A chooser lets the user pick any app that returns image content.
        startActivityForResult(Intent.createChooser(galleryIntent, "Where is the Photo?"),
                RESULT_CODE_LOAD_IMG);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 100 is the camera. Every other code falls to the gallery branch, which
        // loads only for code 1 with RESULT_OK and non-null data, and otherwise shows the
        // not-picked toast.
        if (requestCode == RESULT_CODE_CAPTURE_IMAGE) {
            // if the result is capturing Image
            if (resultCode == RESULT_OK) {
                // successfully captured the image
                previewCapturedImage();
                // Set after the load starts; send uses it to keep the camera file name. A
                // cancelled or failed capture leaves both tags as they were.
                imagePreview.setTag(R.id.imagePreview, "camera_image");
            } else if (resultCode == RESULT_CANCELED) {
                // user cancelled Image capture
                Toast.makeText(getApplicationContext(), "You cancelled the camera", Toast.LENGTH_SHORT).show();
            } else {
                // failed to capture image
                Toast.makeText(getApplicationContext(), "Sorry! Failed to capture image", Toast.LENGTH_SHORT).show();
            }
        } else {
            try {
                if (requestCode == RESULT_CODE_LOAD_IMG && resultCode == RESULT_OK && null != data) {

                    galleryImageUri = data.getData();
                    // While loading, the launcher icon shows, and if the load fails the pests
                    // drawable shows instead.
                    Glide.with(getApplicationContext())
                            .load(galleryImageUri)
                            .placeholder(R.mipmap.ic_launcher)
                            .error(R.drawable.pests)
                            .into(imagePreview);
                    imagePreview.setTag(R.id.imagePreview, "gallery_image");
                } else {
                    Toast.makeText(this, "You haven't picked an image", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                // Any exception while reading the result or starting the load only shows a toast.
                Toast.makeText(this, "Something went wrong", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Loads the camera file at photoImageUri into the preview, using the same placeholder and
     * error images as the gallery path.
     */
    private void previewCapturedImage() {
        try {
            // load available image in the imageView
            Glide.with(getApplicationContext())
                    .load(photoImageUri)
                    .placeholder(R.mipmap.ic_launcher)
                    .error(R.drawable.pests)
                    .into(imagePreview);

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a file Uri for a new camera image in the app's external storage folder
     */
    private Uri getOutputMediaFileUri(int type) {
        // External sdcard location
        File mediaStorageDir = new File(
                Environment.getExternalStorageDirectory(),
                IMAGE_DIRECTORY_NAME);

        // Create the storage directory if it does not exist
        mediaStorageDir.mkdirs();

        // Create a file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        Random rand = new Random();
        int random = rand.nextInt((99 - 10) + 1) + 10;
        // The name follows cg_incident_camera_<yyyyMMdd_HHmmss>_<10..99>.jpg inside the sysator
        // folder of external storage.
        File mediaFile = new File(mediaStorageDir, "cg_incident_camera_" + timeStamp + "_" + random + ".jpg");

        // Only a file Uri is built here; the file itself is written by the camera app.
        return Uri.fromFile(mediaFile);
    }

    /**
     * Creating location request object
     */
    protected void startLocationUpdates() {
        // Builds and stores a high-accuracy request with a 10 s interval and a 2 s fastest
        // interval.
        mLocationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(UPDATE_INTERVAL)
                .setFastestInterval(FASTEST_INTERVAL);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The client stays connected from onStart to onStop. The send flow asks getLastLocation
        // only while it is connected.
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        // Disconnecting here pairs with the connect in onStart.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        super.onStop();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Checking location permission
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Cached here, though the send flow fetches a fresh value while connected.
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            // Reached only with a location permission. Without one, mLastLocation keeps its
            // previous value.
            startLocationUpdates();
        }
    }

    /**
     * Only the two known causes show a toast, and any other cause is ignored. The client is not
     * reconnected here.
     */
    @Override
    public void onConnectionSuspended(int cause) {
        // Connection to Google API client was suspended. The connection is unexpectedly lost. This may occur if the Google Play services process has crashed, or been killed due to low memory.
        if (cause == CAUSE_SERVICE_DISCONNECTED) {
            Toast.makeText(this, "Disconnected. Please re-connect.", Toast.LENGTH_SHORT).show();
        } else if (cause == CAUSE_NETWORK_LOST) {
            Toast.makeText(this, "Network lost. Please re-connect.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only logs. After this the send flow skips the fused lookup and relies on the cached value
     * and LocationManager.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // An unresolvable error has occurred and a connection to The Google API client cannot be established.
        Log.d(TAG, "onConnectionFailed:" + connectionResult);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Send reads this cached value whenever the client is not connected.
        mLastLocation = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }
}
