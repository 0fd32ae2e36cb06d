// Stand-in for a read Cloud Firestore document (see FirebaseFirestore in this folder).
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;

import java.util.Map;

public class DocumentSnapshot {
    private final Map<String, Object> data;

    DocumentSnapshot(Map<String, Object> data) {
        this.data = data;
    }

    /** Null for a missing document or field; a field of another type throws, as Firestore does. */
    public Timestamp getTimestamp(String field) {
        Object value = data == null ? null : data.get(field);
        if (value != null && !(value instanceof Timestamp)) {
            throw new RuntimeException("Field '" + field + "' is not a " + Timestamp.class.getName());
        }
        return (Timestamp) value;
    }

    public Map<String, Object> getData() {
        return data == null ? new java.util.HashMap<>() : data;
    }
}
