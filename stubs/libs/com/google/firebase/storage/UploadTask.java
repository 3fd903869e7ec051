// Replacement for the Firebase Storage client (UploadTask), written for this app; copies the content into a local file.
package com.google.firebase.storage;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Copies one Uri's content into a file on a background thread. Progress, and then success or
 * failure, are delivered on the main thread: progress after every block written, success with
 * a snapshot of the whole size. A failed copy leaves no file behind.
 */
public class UploadTask extends Task<UploadTask.TaskSnapshot> {
    private static final int BLOCK_SIZE = 16 * 1024;

    private final ContentResolver resolver;
    private final Uri source;
    private final File target;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final TaskCompletionSource<TaskSnapshot> completion = new TaskCompletionSource<TaskSnapshot>();
    private final List<OnProgressListener<? super TaskSnapshot>> progressListeners = new ArrayList<OnProgressListener<? super TaskSnapshot>>();

    UploadTask(ContentResolver resolver, Uri source, File target) {
        this.resolver = resolver;
        this.source = source;
        this.target = target;
    }

    /**
     * Bytes sent so far and the size of the whole content.
     */
    public class TaskSnapshot {
        /**
         * Only the two byte counts are kept here, while Firebase's own UploadTask.TaskSnapshot
         * also gives the stored object's metadata and the upload session Uri.
         */
        private final long bytesTransferred;
        private final long totalByteCount;

        TaskSnapshot(long bytesTransferred, long totalByteCount) {
            this.bytesTransferred = bytesTransferred;
            this.totalByteCount = totalByteCount;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        public long getTotalByteCount() {
            return totalByteCount;
        }
    }

    /**
     * The copy starts as soon as putFile creates the task and runs to its end, because this stub
     * has no cancel, pause or resume, unlike Firebase's UploadTask, which has all three; the
     * completion source is only ever given a result or an exception, so isCanceled here is always
     * false.
     */
    void start() {
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                copy();
            }
        }, "UploadTask");
        worker.setDaemon(true);
        worker.start();
    }

    private void copy() {
        long sent = 0;
        try {
            File folder = target.getParentFile();
            if (folder != null && !folder.isDirectory() && !folder.mkdirs()) {
                throw new IOException("Cannot create " + folder);
            }
            long size = contentSize();
            InputStream in = resolver.openInputStream(source);
            if (in == null) {
                throw new IOException("Cannot open " + source);
            }
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] block = new byte[BLOCK_SIZE];
                int read;
                while ((read = in.read(block)) != -1) {
                    out.write(block, 0, read);
                    sent += read;
                    postProgress(new TaskSnapshot(sent, size >= 0 ? size : sent));
                }
            } finally {
                in.close();
                out.close();
            }
            final TaskSnapshot done = new TaskSnapshot(sent, sent);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    completion.setResult(done);
                }
            });
        } catch (final Exception e) {
            target.delete();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    completion.setException(e);
                }
            });
        }
    }

    /**
     * Size in bytes of the content at the source Uri, or -1 when it cannot be told.
     */
    private long contentSize() {
        if (ContentResolver.SCHEME_FILE.equals(source.getScheme())) {
            return new File(source.getPath()).length();
        }
        Cursor cursor = resolver.query(source, new String[]{OpenableColumns.SIZE}, null, null, null);
        if (cursor == null) {
            return -1;
        }
        try {
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getLong(0) : -1;
        } finally {
            cursor.close();
        }
    }

    private void postProgress(final TaskSnapshot snapshot) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<OnProgressListener<? super TaskSnapshot>> listeners;
                synchronized (progressListeners) {
                    listeners = new ArrayList<OnProgressListener<? super TaskSnapshot>>(progressListeners);
                }
                for (OnProgressListener<? super TaskSnapshot> listener : listeners) {
                    listener.onProgress(snapshot);
                }
            }
        });
    }

    /**
     * Only the listener-only form exists here, while Firebase's UploadTask also has forms that
     * take an Executor or an Activity.
     */
    public UploadTask addOnProgressListener(OnProgressListener<? super TaskSnapshot> listener) {
        synchronized (progressListeners) {
            progressListeners.add(listener);
        }
        return this;
    }

    @Override
    public boolean isComplete() {
        return completion.getTask().isComplete();
    }

    @Override
    public boolean isSuccessful() {
        return completion.getTask().isSuccessful();
    }

    @Override
    public boolean isCanceled() {
        return completion.getTask().isCanceled();
    }

    @Override
    public TaskSnapshot getResult() {
        return completion.getTask().getResult();
    }

    @Override
    public <X extends Throwable> TaskSnapshot getResult(Class<X> exceptionType) throws X {
        return completion.getTask().getResult(exceptionType);
    }

    @Override
    public Exception getException() {
        return completion.getTask().getException();
    }

    @Override
    public UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        completion.getTask().addOnSuccessListener(listener);
        return this;
    }

    @Override
    public UploadTask addOnSuccessListener(Executor executor, OnSuccessListener<? super TaskSnapshot> listener) {
        completion.getTask().addOnSuccessListener(executor, listener);
        return this;
    }

    @Override
    public UploadTask addOnSuccessListener(Activity activity, OnSuccessListener<? super TaskSnapshot> listener) {
        completion.getTask().addOnSuccessListener(activity, listener);
        return this;
    }

    @Override
    public UploadTask addOnFailureListener(OnFailureListener listener) {
        completion.getTask().addOnFailureListener(listener);
        return this;
    }

    @Override
    public UploadTask addOnFailureListener(Executor executor, OnFailureListener listener) {
        completion.getTask().addOnFailureListener(executor, listener);
        return this;
    }

    @Override
    public UploadTask addOnFailureListener(Activity activity, OnFailureListener listener) {
        completion.getTask().addOnFailureListener(activity, listener);
        return this;
    }
}
