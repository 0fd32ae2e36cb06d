// Stand-in for a Firebase Authentication credential (see FirebaseAuth in this folder).
package com.google.firebase.auth;

public abstract class AuthCredential {
}
