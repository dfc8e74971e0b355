// Stand-in for the Firebase Realtime Database's ValueEventListener (part of a small working
// in-memory replacement, used because no registry serves com.google.firebase): told the value at a
// location (or query) on the main looper, once after registering and after each change.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
