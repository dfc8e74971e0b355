// Stand-in for Firebase Storage (FirebaseStorage): a small working replacement, used because no
// registry serves com.google.firebase. Objects are files under a local folder, by bucket and path:
// <root>/<bucket>/<path>, root = system property "firebase.storage.dir", by default
// <java.io.tmpdir>/firebase-storage.
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {
    private static FirebaseStorage instance;

    private FirebaseStorage() {
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) instance = new FirebaseStorage();
        return instance;
    }

    /** A reference from "gs://bucket/path/..." (the path may be empty). */
    public StorageReference getReferenceFromUrl(String url) {
        if (url == null || !url.startsWith("gs://")) throw new IllegalArgumentException("Not a gs:// url: " + url);
        String rest = url.substring("gs://".length());
        int slash = rest.indexOf('/');
        String bucket = slash < 0 ? rest : rest.substring(0, slash);
        if (bucket.isEmpty()) throw new IllegalArgumentException("No bucket in " + url);
        return new StorageReference(bucket, slash < 0 ? "" : rest.substring(slash + 1));
    }

    static File root() {
        return new File(System.getProperty("firebase.storage.dir",
                System.getProperty("java.io.tmpdir") + File.separator + "firebase-storage"));
    }
}
