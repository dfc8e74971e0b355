// Stand-in for Firebase Storage's UploadTask: part of a small working replacement, used because no
// registry serves com.google.firebase. putBytes writes the bytes to the object's local file at once;
// the task's success and failure listeners are told later on the main looper.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class UploadTask extends Task<UploadTask.TaskSnapshot> {
    UploadTask(StorageReference ref, byte[] bytes) {
        try {
            File file = ref.file();
            File folder = file.getParentFile();
            if (!folder.isDirectory() && !folder.mkdirs()) throw new IOException("Cannot create " + folder);
            Files.write(file.toPath(), bytes);
            complete(new TaskSnapshot(ref), null);
        } catch (IOException | RuntimeException e) {
            complete(null, e);
        }
    }

    /** What an upload did: the object written. */
    public static class TaskSnapshot {
        private final StorageReference ref;

        TaskSnapshot(StorageReference ref) {
            this.ref = ref;
        }

        /** The object's gs:// url (the stand-in has no web server). */
        public Uri getDownloadUrl() {
            return Uri.parse(ref.toString());
        }
    }
}
