// Stand-in for a Firebase Authentication email credential (see FirebaseAuth in this folder).
package com.google.firebase.auth;

public class EmailAuthCredential extends AuthCredential {
    final String email;
    final String password;

    EmailAuthCredential(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
