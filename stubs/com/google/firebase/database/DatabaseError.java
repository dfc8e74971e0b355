// Stand-in for the Firebase Realtime Database's DatabaseError (part of a small working in-memory
// replacement, used because no registry serves com.google.firebase). The in-memory database never
// cancels a listener, so nothing hands one out today; it is here for the listeners' onCancelled.
package com.google.firebase.database;

public class DatabaseError {
    public DatabaseException toException() {
        return new DatabaseException("Database error");
    }
}
