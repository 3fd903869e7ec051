// Replacement for the Firebase Storage client (OnProgressListener), written for this app.
package com.google.firebase.storage;

/**
 * Told on the main thread each time a running upload has sent more bytes.
 */
public interface OnProgressListener<ProgressT> {
    void onProgress(ProgressT snapshot);
}
