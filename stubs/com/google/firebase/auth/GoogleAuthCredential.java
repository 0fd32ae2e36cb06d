// Stand-in for a Firebase Authentication Google credential (see FirebaseAuth in this folder).
package com.google.firebase.auth;

public class GoogleAuthCredential extends AuthCredential {
    final String idToken;

    GoogleAuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
