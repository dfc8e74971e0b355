// Stand-in for the Firebase Realtime Database's DatabaseReference (part of a small working
// in-memory replacement, used because no registry serves com.google.firebase): a location in the
// one in-memory tree. child paths may hold "/" (leading and trailing slashes are ignored); push()
// makes a new child with a unique 20-character key that sorts in creation order (nothing is
// written); updateChildren writes several paths (relative to this location, "/" allowed at the
// start) at once; removeValue deletes. Writes take effect at once; listeners hear of them later on
// the main looper. The returned tasks are already successful.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {
    DatabaseReference(FirebaseDatabase db, List<String> path) {
        super(db, path, null, 0, null);
    }

    public DatabaseReference child(String childPath) {
        List<String> keys = Values.segments(childPath);
        if (keys.isEmpty()) throw new DatabaseException("Invalid child path: '" + childPath + "'");
        List<String> full = new ArrayList<>(path);
        full.addAll(keys);
        return new DatabaseReference(db, full);
    }

    public DatabaseReference push() {
        return child(db.pushKey());
    }

    /** The last key of the path; null at the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    @Override
    public DatabaseReference getRef() {
        return this;
    }

    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<List<String>, Object> writes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            List<String> full = new ArrayList<>(path);
            full.addAll(Values.segments(e.getKey()));
            writes.put(full, e.getValue());
        }
        db.write(writes);
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        Map<List<String>, Object> writes = new LinkedHashMap<>();
        writes.put(path, null);
        db.write(writes);
        return Tasks.forResult(null);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DatabaseReference && ((DatabaseReference) other).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        return FirebaseDatabase.URL + "/" + String.join("/", path);
    }
}
