/*
 * Runs Google and Firebase sign-in and shows the signed-in profile. onCreate sets up Firebase auth
 * and a Google API client that asks for an id token, wires the sign-in, sign-out and incident-grid
 * clicks, then draws the screen for the current user. The sign-in result comes back to
 * onActivityResult, which hands the Google account to firebaseAuthWithGoogle; its completion calls
 * updateUI. updateUI switches the views between the two states and, when signed in, attaches a
 * live adapter over the user's incidents.
 */
package info.sysator.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.firebase.ui.database.FirebaseListAdapter;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.FirebaseDatabase;

/**
 * The launcher and the profile tab. Signed out it offers Google sign-in with the public bar; signed
 * in it shows the user, the user's own incidents from user-incidents/<uid> and sign out, with the
 * signed-in bar. BottomBarMenu.signOut resets the same views.
 */
public class WelcomeActivityGoogle extends BottomBarMenu implements GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = "WelcomeActivityGoogle";
    /**
     * Request code that marks the Google sign-in result; the incident grid starts its screen with
     * 0, which onActivityResult ignores.
     */
    private static final int RC_SIGN_IN = 9001;
    public static final String USER_INCIDENTS_CHILD = "user-incidents";

    /**
     * Null until a signed-in updateUI creates it; the grid click reads it, and the grid is visible
     * only once one has been set.
     */
    private FirebaseListAdapter<Incident> mIncidentsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_google);

        mAuth = FirebaseAuth.getInstance();

        // The id token requested with the web client id is what firebaseAuthWithGoogle turns into
        // a Firebase credential.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        // enableAutoManage ties the client's connection to this activity's lifecycle and routes
        // failures to onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this /* FragmentActivity */, this /* OnConnectionFailedListener */)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient), RC_SIGN_IN);
            }
        });
        findViewById(R.id.sign_out_and_disconnect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signOut();
            }
        });

        ((GridView) findViewById(R.id.gvMyIncidents)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent myIntent = new Intent(view.getContext(), IncidentComments.class);
                // The database key of the incident at that grid position under
                // user-incidents/<uid>.
                myIntent.putExtra("incident-key", mIncidentsAdapter.getRef(position).getKey());
                startActivityForResult(myIntent, 0);
                overridePendingTransition(0, 0);
            }
        });

        // A user still signed in from an earlier session lands straight on the profile state.
        updateUI(mAuth.getCurrentUser());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != RC_SIGN_IN) {
            return;
        }
        // On success the Google account goes on to Firebase; the screen changes only when that
        // finishes.
        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        if (result.isSuccess()) {
            firebaseAuthWithGoogle(result.getSignInAccount());
        } else {
            // Cancelled or failed: the sign-in views stay.
            updateUI(null);
        }
    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount account) {
        // Only the id token is passed; the access token argument is null.
        AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
        // Passing the activity scopes the listener to it, so it is dropped when the activity
        // stops.
        mAuth.signInWithCredential(credential).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (!task.isSuccessful()) {
                    Toast.makeText(WelcomeActivityGoogle.this, "Authentication failed", Toast.LENGTH_SHORT).show();
                }
                // Runs on failure too, drawing whatever user Firebase now reports.
                updateUI(mAuth.getCurrentUser());
            }
        });
    }

    private void updateUI(FirebaseUser user) {
        // Each call sets every view of both states, so switching in either direction leaves no
        // view of the other state showing.
        int signedIn = user != null ? View.VISIBLE : View.GONE;
        int signedOut = user != null ? View.GONE : View.VISIBLE;
        findViewById(R.id.llAuthenticatedUser).setVisibility(signedIn);
        findViewById(R.id.gvMyIncidents).setVisibility(signedIn);
        findViewById(R.id.sign_out_and_disconnect).setVisibility(signedIn);
        findViewById(R.id.incl_auth).setVisibility(signedIn);
        findViewById(R.id.ivLogin).setVisibility(signedOut);
        findViewById(R.id.rlSignIn).setVisibility(signedOut);
        findViewById(R.id.sign_in_button).setVisibility(signedOut);
        findViewById(R.id.incl_default).setVisibility(signedOut);
        if (user == null) {
            setTitle(R.string.title_activity_login);
            // Signed out, the bar is set up as "login" and the profile part below is skipped.
            setupBottomBarMenu("login");
            return;
        }
        setTitle(user.getDisplayName());
        setupBottomBarMenu("profile");
        ((TextView) findViewById(R.id.tvUserName)).setText(user.getDisplayName());
        ImageView ivUser = (ImageView) findViewById(R.id.ivUser);
        // Accounts without a photo get the default account icon.
        if (user.getPhotoUrl() == null) {
            ivUser.setImageResource(R.drawable.ic_account_circle_black_36dp);
        } else {
            Glide.with(this).load(user.getPhotoUrl()).into(ivUser);
        }

        // A new adapter on each signed-in call follows user-incidents/<uid> for this user and
        // fills each grid cell with crop, incident type and date text.
        mIncidentsAdapter = new FirebaseListAdapter<Incident>(this, Incident.class, R.layout.layout_my_incident_item,
                FirebaseDatabase.getInstance().getReference(USER_INCIDENTS_CHILD).child(user.getUid())) {
            @Override
            protected void populateView(View v, Incident incident, int position) {
                ((TextView) v.findViewById(R.id.tvCrop)).setText(incident.getCrop());
                ((TextView) v.findViewById(R.id.tvIncidentType)).setText(incident.getIncidentType());
                ((TextView) v.findViewById(R.id.tvDateTime)).setText(incident.getDateTime());
            }
        };
        ((GridView) findViewById(R.id.gvMyIncidents)).setAdapter(mIncidentsAdapter);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Connection failures are only logged.
        Log.d(TAG, "onConnectionFailed:" + connectionResult);
    }
}
