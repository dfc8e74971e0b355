// Stand-in for the Firebase Realtime Database's ChildEventListener (part of a small working
// in-memory replacement, used because no registry serves com.google.firebase): told, on the main
// looper, of each child of a location (or query) added, changed, removed or moved. previousChildName
// is the key of the child just before it in query order (null for the first).
package com.google.firebase.database;

public interface ChildEventListener {
    void onChildAdded(DataSnapshot snapshot, String previousChildName);

    void onChildChanged(DataSnapshot snapshot, String previousChildName);

    void onChildRemoved(DataSnapshot snapshot);

    void onChildMoved(DataSnapshot snapshot, String previousChildName);

    void onCancelled(DatabaseError error);
}
