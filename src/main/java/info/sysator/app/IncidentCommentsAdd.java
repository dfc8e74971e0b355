/*
 * Checks the typed comment, stamps it with the signed-in user, the last known location if there is
 * one and the current time, then writes it under the incident and under the user. A location
 * client is built in onCreate, connected in onStart and disconnected in onStop, so a location is
 * only read while the activity is started. After the write it logs an analytics event and replaces
 * itself with the incident's comments screen. The write is not awaited: the next screen opens at
 * once.
 */
package info.sysator.app;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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
 * Adds a plain comment (no comment type, no resource) to the incident of the "incident-key" extra,
 * written as the recommend screen writes its comments, then shows the incident again.
 */
public class IncidentCommentsAdd extends BottomBarMenu {

    public static final String COMMENTS_CHILD = "incident-comments";
    public static final String USER_COMMENTS_CHILD = "user-comments";
    /**
     * Name of the analytics event logged after each send.
     */
    private static final String SENT_INCIDENT_COMMENT = "sent_incident_comment";

    /**
     * Read from the extras in onCreate; if the extra is missing it is null, and string
     * concatenation then writes the text "null" into both paths.
     */
    private String incidentKey;
    private String incidentImageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_incident_comments_add);

        // mAuth comes from BottomBarMenu and may already be set, so it is filled only when still
        // null.
        if (mAuth == null) {
            mAuth = FirebaseAuth.getInstance();
        }
        // The client carries only the location API and is connected later, in onStart.
        mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API).build();

        incidentKey = getIntent().getStringExtra("incident-key");
        incidentImageUrl = getIntent().getStringExtra("incident-image-url");

        Button sendCommentButton = (Button) findViewById(R.id.sendCommentButton);
        sendCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendCommentButtonClick(view);
            }
        });
    }

    @Override
    protected void onStart() {
        // connect is asynchronous, so a quick tap can find the client not yet connected and send
        // the comment without a location.
        mGoogleApiClient.connect();
        super.onStart();
    }

    @Override
    protected void onStop() {
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    private void sendCommentButtonClick(View view) {
        EditText commentText = (EditText) findViewById(R.id.comment);
        // Trimming makes a comment of "   " count as empty.
        String comment = commentText.getText().toString().trim();
        if (comment.length() == 0) {
            commentText.setError("Write a comment first");
            commentText.requestFocus();
            return;
        }

        // A signed-in user is required, because its uid is used in the record and in the path.
        FirebaseUser user = mAuth.getCurrentUser();
        // With no location, empty strings are stored rather than null.
        String lat = "", lng = "";
        // The location is added only when a location permission is granted and a fix is known.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // getLastLocation can return null even when connected, for example if no fix has been
            // obtained yet.
            Location lastLocation = mGoogleApiClient.isConnected() ? LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient) : null;
            if (lastLocation != null) {
                lat = String.valueOf(lastLocation.getLatitude());
                lng = String.valueOf(lastLocation.getLongitude());
            }
        }
        // Local time in the default locale, for display only; ordering uses negDateTime.
        String dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        // This is a second Date, so it can differ from dateTime by a few milliseconds; 1000 ms
        // gives -1000.
        long negDateTime = -1 * new Date().getTime();

        DatabaseReference databaseRef = FirebaseDatabase.getInstance().getReference();
        // push().getKey() only creates a unique key on the device; nothing is written yet.
        String key = databaseRef.child(COMMENTS_CHILD + "/" + incidentKey).push().getKey();
        // The photo URL becomes null when the user has none, which avoids calling toString on
        // null.
        IncidentComment incidentComment = new IncidentComment(user.getUid(), user.getDisplayName(), user.getEmail(),
                user.getPhotoUrl() != null ? user.getPhotoUrl().toString() : null,
                incidentKey, incidentImageUrl, comment, null, null, lat, lng, dateTime, negDateTime);
        // One map object is used for both paths, so the two copies hold the same values.
        Map<String, Object> commentValues = incidentComment.toMap();

        // Both copies share the push key and are written in one update.
        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put(COMMENTS_CHILD + "/" + incidentKey + "/" + key, commentValues);
        childUpdates.put(USER_COMMENTS_CHILD + "/" + user.getUid() + "/" + key, commentValues);
        // updateChildren writes both paths as one atomic update; with no completion listener, a
        // failure is not reported here.
        databaseRef.updateChildren(childUpdates);

        FirebaseAnalytics.getInstance(this).logEvent(SENT_INCIDENT_COMMENT, null);

        // Opens the comments screen with the same incident key; finish then removes this form from
        // the back stack.
        Intent myIntent = new Intent(view.getContext(), IncidentComments.class);
        myIntent.putExtra("incident-key", incidentKey);
        startActivityForResult(myIntent, 0);
        // Zero animations switch screens without a transition.
        overridePendingTransition(0, 0);
        finish();
    }
}
