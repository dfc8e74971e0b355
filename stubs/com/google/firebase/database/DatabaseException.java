// Stand-in for the Firebase Realtime Database's DatabaseException (part of a small working
// in-memory replacement, used because no registry serves com.google.firebase): thrown for bad
// paths, values that cannot be stored or converted, and by DatabaseError.toException().
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    DatabaseException(String message) {
        super(message);
    }

    DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
