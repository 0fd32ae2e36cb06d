// Stand-in for Cloud Firestore's read sources (see FirebaseFirestore in this folder).
package com.google.firebase.firestore;

public enum Source {
    DEFAULT,
    SERVER,
    CACHE
}
