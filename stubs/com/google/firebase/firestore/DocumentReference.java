/** Stand-in for Cloud Firestore's DocumentReference, which no registry here serves. */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;
import java.lang.reflect.*;
import java.util.*;

public class DocumentReference {
    private final Map<String, Map<String, Object>> docs;
    private final String path;
    DocumentReference(FirebaseFirestore db, String path) { this.docs = db.docs; this.path = path; }
    public Task<DocumentSnapshot> get() {
        synchronized (docs) {
            Map<String, Object> d = docs.get(path);
            return Tasks.forResult(new DocumentSnapshot(d == null ? null : new HashMap<>(d)));
        }
    }
    public Task<Void> set(Object data) {
        Map<String, Object> fields = new HashMap<>();
        try {
            // Copies fields declared on the class itself, private ones too, unlike Firestore,
            // which maps public fields and getters, inherited ones included.
            for (Field f : data.getClass().getDeclaredFields()) {
                if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) != 0 || f.isSynthetic()) continue;
                f.setAccessible(true);
                fields.put(f.getName(), f.get(data));
            }
        } catch (IllegalAccessException | RuntimeException e) {
            return Tasks.forException(new FirebaseException("Cannot store " + path + ": " + e));
        }
        synchronized (docs) { docs.put(path, fields); }
        return Tasks.forResult(null);
    }
    public Task<Void> update(Map<String, Object> data) {
        synchronized (docs) {
            Map<String, Object> d = docs.get(path);
            if (d == null) return Tasks.forException(new FirebaseException("No document: " + path));
            d.putAll(data);
        }
        return Tasks.forResult(null);
    }
}
