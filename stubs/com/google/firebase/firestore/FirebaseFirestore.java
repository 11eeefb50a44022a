/** Stand-in for Cloud Firestore's FirebaseFirestore, which no registry here serves: documents live in memory. */
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();
    final Map<String, Map<String, Object>> docs = new HashMap<>(); // "collection/id" -> fields; lock: docs
    public static FirebaseFirestore getInstance() { return INSTANCE; }
    public CollectionReference collection(String name) { return new CollectionReference(this, name); }
}
