// Stand-in for Cloud Firestore, which is not served. It keeps each document it is given, as the
// public fields of the object, under the document's path.
package com.google.firebase.firestore;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseFirestore {
    private static final FirebaseFirestore sInstance = new FirebaseFirestore();

    private final Map<String, Map<String, Object>> mDocuments = new ConcurrentHashMap<>();

    public static FirebaseFirestore getInstance() {
        return sInstance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    /** The documents kept, by path. */
    public Map<String, Map<String, Object>> getDocuments() {
        return mDocuments;
    }
}
