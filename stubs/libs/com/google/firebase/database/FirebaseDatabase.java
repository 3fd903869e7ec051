// Replacement for the Firebase Realtime Database client (FirebaseDatabase), written for this app; keeps the tree in memory.
package com.google.firebase.database;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A database held in this process: one tree of nested maps whose leaves are strings, numbers
 * and booleans. Nothing is sent anywhere; the tree lives as long as the process.
 */
public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    private final Map<String, Object> root = new LinkedHashMap<String, Object>();

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    /**
     * Reference to the root of the tree.
     */
    public DatabaseReference getReference() {
        return new DatabaseReference(this, new String[0]);
    }

    /**
     * Reference to a node by its slash-separated path from the root, e.g. "feedback/A12".
     */
    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    Map<String, Object> getRoot() {
        return root;
    }
}
