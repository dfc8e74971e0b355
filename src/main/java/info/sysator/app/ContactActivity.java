/*
 * Runs one Firebase query for records whose contact_id child equals the extra's value, then fills
 * the name, organisation, phone and email views from the first match. The query runs once in
 * onCreate, and later edits to the contact are not reflected on screen. showField sets each view's
 * text, adds tap-to-dial or mail links where asked, and hides the view when the value is empty. A
 * cancelled read is only logged.
 */
package info.sysator.app;

import android.os.Bundle;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

/**
 * Shows the contact that the "contact-id" extra names in resources/contacts, where the recommend
 * screen reads its contacts.
 */
public class ContactActivity extends BottomBarMenu {

    private static final String TAG = "ContactActivity";
    /**
     * Path of the contacts list, relative to the database root.
     */
    public static final String CONTACTS_CHILD = "resources/contacts";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_contact);

        // This value is compared with each record's contact_id child, not with the record's key.
        String contactId = getIntent().getStringExtra("contact-id");

        // A single-value listener reads the matching records once and is then removed.
        FirebaseDatabase.getInstance().getReference(CONTACTS_CHILD)
                .orderByChild("contact_id").equalTo(contactId)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Only the first contact with that id is shown.
                        for (DataSnapshot contactSnapshot : dataSnapshot.getChildren()) {
                            ResourceContact contact = contactSnapshot.getValue(ResourceContact.class);
                            setTitle(contact.getName());
                            showField(R.id.name, contact.getName(), 0);
                            showField(R.id.organisation, contact.getOrganisation(), 0);
                            // Phone and email are turned into links; name and organisation pass
                            // mask 0, so they stay plain text.
                            showField(R.id.phone, contact.getPhone(), Linkify.PHONE_NUMBERS);
                            showField(R.id.email, contact.getEmail(), Linkify.EMAIL_ADDRESSES);
                            // With no matching record the loop body never runs, so the views keep
                            // their layout text and stay visible.
                            return;
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Log.w(TAG, "loadContact:onCancelled", databaseError.toException());
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back only finishes this screen and skips BottomBarMenu's own
        // handling.
        finish();
    }

    /**
     * A missing or blank value hides its view.
     */
    private void showField(int viewId, String value, int linkMask) {
        TextView textView = (TextView) findViewById(viewId);
        // The text is set before the blank check, so a null value leaves the view empty before it
        // is hidden.
        textView.setText(value);
        // addLinks scans the text just set; a mask of 0 skips linking.
        if (linkMask != 0) Linkify.addLinks(textView, linkMask);
        // A value of "  " trims to length 0 and hides the view, the same as null.
        if (value == null || value.trim().length() <= 0) textView.setVisibility(View.GONE);
    }
}
