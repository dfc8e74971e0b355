/*
 * Binds a FirebaseListAdapter to the current user's gardens, ordered by negDateTimeCreated, and
 * draws each row from crop, country and notes. Tapping a row opens GardenActivitiesActivity with
 * the garden's push key, crop and country, taken from the adapter at that position. The new-garden
 * button opens GardenAdd. A signed-in user is needed, because the query path uses its uid.
 */
package info.sysator.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.firebase.ui.database.FirebaseListAdapter;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;

/**
 * The garden tab: the signed-in user's gardens from user-gardens/<uid>, newest first, and a button
 * to add one. A garden opens its activities.
 */
public class MyGardens extends BottomBarMenu {

    /**
     * Root of the per-user garden copies; each user's gardens sit under their uid.
     */
    public static final String USER_GARDENS_CHILD = "user-gardens";

    /**
     * Kept as a field so the item click listener can read both the Garden and its database
     * reference at a position.
     */
    private FirebaseListAdapter<Garden> mFirebaseAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_gardens);

        setupBottomBarMenu("garden");

        // mAuth comes from BottomBarMenu; it is set here only if still null.
        if (mAuth == null) {
            mAuth = FirebaseAuth.getInstance();
        }
        // Must be non-null, because getUid is called on it to build the query.
        FirebaseUser user = mAuth.getCurrentUser();

        Button btnNewGarden = (Button) findViewById(R.id.btnNewGarden);
        btnNewGarden.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 0, and zero animations switch screens without a transition.
                startActivityForResult(new Intent(v.getContext(), GardenAdd.class), 0);
                overridePendingTransition(0, 0);
            }
        });

        // negDateTimeCreated is the negated creation time, so ascending order lists the newest
        // garden first.
        mFirebaseAdapter = new FirebaseListAdapter<Garden>(this, Garden.class, R.layout.layout_my_garden_item,
                FirebaseDatabase.getInstance().getReference(USER_GARDENS_CHILD).child(user.getUid())
                        .orderByChild("negDateTimeCreated")) {
            // Called for each shown row with the Garden read from its snapshot; a null field
            // leaves that TextView empty.
            @Override
            protected void populateView(View v, Garden garden, int position) {
                ((TextView) v.findViewById(R.id.tvCrop)).setText(garden.getCrop());
                ((TextView) v.findViewById(R.id.tvCountry)).setText(garden.getCountry());
                ((TextView) v.findViewById(R.id.tvNotes)).setText(garden.getNotes());
            }
        };

        ListView lvMyGardens = (ListView) findViewById(R.id.lvMyGardens);
        lvMyGardens.setAdapter(mFirebaseAdapter);
        lvMyGardens.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes the adapter's current snapshot list, so the item and its ref
                // refer to the same record.
                Garden garden = mFirebaseAdapter.getItem(position);
                Intent myIntent = new Intent(view.getContext(), GardenActivitiesActivity.class);
                // The key comes from getRef, because Garden stores no key of its own.
                myIntent.putExtra("garden-key", mFirebaseAdapter.getRef(position).getKey());
                myIntent.putExtra("garden-crop", garden.getCrop());
                myIntent.putExtra("garden-country", garden.getCountry());
                startActivityForResult(myIntent, 0);
                overridePendingTransition(0, 0);
            }
        });
    }
}
