// Stand-in for Firebase Authentication's email provider (see FirebaseAuth in this folder).
package com.google.firebase.auth;

public class EmailAuthProvider {
    public static AuthCredential getCredential(String email, String password) {
        return new EmailAuthCredential(email, password);
    }
}
