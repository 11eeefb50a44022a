/** Stand-in for Cloud Firestore's DocumentSnapshot, which no registry here serves. */
package com.google.firebase.firestore;

import java.lang.reflect.*;
import java.util.*;

public class DocumentSnapshot {
    private final Map<String, Object> data;
    DocumentSnapshot(Map<String, Object> data) { this.data = data; }
    public boolean exists() { return data != null; }
    public <T> T toObject(Class<T> valueType) {
        if (data == null) return null;
        try {
            Constructor<T> c = valueType.getDeclaredConstructor();
            c.setAccessible(true);
            T obj = c.newInstance();
            // Sets fields directly without type conversion, unlike Firestore, which also uses
            // setters and converts numeric types.
            for (Field f : valueType.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) || !data.containsKey(f.getName())) continue;
                f.setAccessible(true);
                f.set(obj, data.get(f.getName()));
            }
            return obj;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot convert to " + valueType.getName(), e);
        }
    }
}
