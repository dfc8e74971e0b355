// Stand-in for the Firebase Realtime Database's DatabaseError (part of a small working in-memory
// replacement, used because no registry serves com.google.firebase). The in-memory database never
// cancels a listener, so nothing hands one out today; it is here for the listeners' onCancelled.
package com.google.firebase.database;

public class DatabaseError {
    private final int code;
    private final String message;

    DatabaseError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public DatabaseException toException() {
        return new DatabaseException("Database error: " + message);
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
