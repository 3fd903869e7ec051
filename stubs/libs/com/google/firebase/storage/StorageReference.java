// Replacement for the Firebase Storage client (StorageReference), written for this app; objects are local files.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * A path in the bucket, e.g. "logs/report.txt".
 */
public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    /**
     * Reference to a path below this one; the path may hold several slash-separated names.
     */
    public StorageReference child(String pathString) {
        StringBuilder joined = new StringBuilder(path);
        for (String name : pathString.split("/")) {
            if (name.length() > 0) {
                if (joined.length() > 0) {
                    joined.append('/');
                }
                joined.append(name);
            }
        }
        return new StorageReference(storage, joined.toString());
    }

    /**
     * Starts copying the content at the Uri (a content: or file: Uri) to this path in the
     * background. The returned task reports progress and then success or failure on the main
     * thread.
     */
    public UploadTask putFile(Uri uri) {
        UploadTask task = new UploadTask(storage.getContext().getContentResolver(), uri, storage.getFile(path));
        task.start();
        return task;
    }

    /**
     * A task that gives the file: Uri of the stored object, or fails with a
     * FileNotFoundException when nothing has been stored at this path.
     */
    public Task<Uri> getDownloadUrl() {
        File file = storage.getFile(path);
        if (path.length() == 0 || !file.isFile()) {
            return Tasks.forException(new FileNotFoundException("No object at \"" + path + "\""));
        }
        return Tasks.forResult(Uri.fromFile(file));
    }
}
