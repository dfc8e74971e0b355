// Stand-in for Firebase Storage's StorageReference: part of a small working replacement, used
// because no registry serves com.google.firebase. A bucket and a path; its object is the file
// <root>/<bucket>/<path> (see FirebaseStorage). putBytes writes it; getBytes reads it back, its
// task already complete when returned (so Tasks.await needs no looper; it fails, e.g., when the
// object is missing). toString() gives "gs://bucket/path".
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;

public class StorageReference {
    private final String bucket;
    private final String path; // no leading or trailing slash; "" for the bucket root

    StorageReference(String bucket, String path) {
        this.bucket = bucket;
        this.path = tidy(path);
    }

    public StorageReference child(String childPath) {
        String child = tidy(childPath);
        if (child.isEmpty()) throw new IllegalArgumentException("Empty child path");
        return new StorageReference(bucket, path.isEmpty() ? child : path + "/" + child);
    }

    public UploadTask putBytes(byte[] bytes) {
        return new UploadTask(this, bytes);
    }

    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        File file = file();
        try {
            if (!file.isFile()) throw new FileNotFoundException("Object does not exist: " + this);
            if (file.length() > maxDownloadSizeBytes) {
                throw new IOException("Object " + this + " is larger than " + maxDownloadSizeBytes + " bytes");
            }
            return Tasks.forResult(Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    File file() {
        if (path.isEmpty()) throw new IllegalStateException("A bucket root holds no object: " + this);
        return new File(new File(FirebaseStorage.root(), bucket), path.replace('/', File.separatorChar));
    }

    private static String tidy(String p) {
        StringBuilder out = new StringBuilder();
        for (String part : p.split("/")) {
            if (part.isEmpty()) continue;
            if (part.equals("..")) throw new IllegalArgumentException("'..' in storage path: " + p);
            if (out.length() > 0) out.append('/');
            out.append(part);
        }
        return out.toString();
    }

    @Override
    public String toString() {
        return "gs://" + bucket + "/" + path;
    }
}
