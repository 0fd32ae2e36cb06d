// Stand-in for a Cloud Firestore document (see FirebaseFirestore in this folder).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public Task<Void> set(Object data, SetOptions options) {
        synchronized (firestore) {
            Map<String, Object> document = firestore.documents.get(path);
            if (document == null || !options.merge) {
                document = new HashMap<>();
                firestore.documents.put(path, document);
            }
            // Nested maps are replaced whole here, while Firestore's merge combines them field by
            // field.
            document.putAll((Map<String, Object>) data);
        }
        return Tasks.forResult(null);
    }

    public Task<DocumentSnapshot> get(Source source) {
        synchronized (firestore) {
            Map<String, Object> document = firestore.documents.get(path);
            return Tasks.forResult(new DocumentSnapshot(document == null ? null : new HashMap<>(document)));
        }
    }
}
