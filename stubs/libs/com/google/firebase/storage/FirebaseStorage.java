// Replacement for the Firebase Storage client (FirebaseStorage), written for this app; stores objects as files in the app's private storage.
package com.google.firebase.storage;

import android.content.Context;

import java.io.File;

/**
 * A storage bucket kept on the device, in the folder "firebase-storage" of the app's files
 * directory: the object at path "logs/a.txt" is the file firebase-storage/logs/a.txt. Nothing
 * is sent anywhere.
 */
public class FirebaseStorage {
    private static FirebaseStorage instance;

    private final Context context;
    private final File bucket;

    private FirebaseStorage(Context context) {
        this.context = context;
        this.bucket = new File(context.getFilesDir(), "firebase-storage");
    }

    /**
     * The storage of the running application. Callers pass no Context, so the application is
     * taken from the process's ActivityThread.
     */
    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            Context application;
            try {
                application = (Context) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
            } catch (Exception e) {
                throw new IllegalStateException("No running application to keep storage for", e);
            }
            if (application == null) {
                throw new IllegalStateException("No running application to keep storage for");
            }
            instance = new FirebaseStorage(application.getApplicationContext());
        }
        return instance;
    }

    /**
     * Reference to the root of the bucket.
     */
    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    Context getContext() {
        return context;
    }

    File getFile(String path) {
        return new File(bucket, path);
    }
}
