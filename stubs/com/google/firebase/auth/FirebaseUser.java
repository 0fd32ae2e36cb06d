// Stand-in for a Firebase Authentication user (see FirebaseAuth in this folder).
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseUser {
    private final String uid;
    private String email;

    FirebaseUser(String uid, String email) {
        this.uid = uid;
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public boolean isAnonymous() {
        return email == null;
    }

    /**
     * forceRefresh is ignored and each call mints a new token that never expires, whereas Firebase
     * reuses a cached token until it nears expiry or a refresh is forced.
     */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        String token = "id-token-" + UUID.randomUUID();
        synchronized (FirebaseAuth.class) {
            FirebaseAuth.uidsByIdToken.put(token, uid);
        }
        return Tasks.forResult(new GetTokenResult(token));
    }

    /** Adds the credential to this account; a credential another account holds collides. */
    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        synchronized (FirebaseAuth.class) {
            if (credential instanceof EmailAuthCredential) {
                EmailAuthCredential emailCredential = (EmailAuthCredential) credential;
                if (!emailCredential.email.matches(FirebaseAuth.EMAIL_FORMAT)) {
                    return FirebaseAuth.badlyFormatted();
                }
                if (FirebaseAuth.usersByEmail.containsKey(emailCredential.email)) {
                    return Tasks.forException(new FirebaseAuthUserCollisionException("ERROR_EMAIL_ALREADY_IN_USE",
                            "The email address is already in use by another account."));
                }
                email = emailCredential.email;
                FirebaseAuth.usersByEmail.put(email, this);
                FirebaseAuth.passwords.put(email, emailCredential.password);
            } else {
                String token = ((GoogleAuthCredential) credential).idToken;
                if (FirebaseAuth.usersByGoogleToken.containsKey(token)) {
                    return Tasks.forException(new FirebaseAuthUserCollisionException("ERROR_CREDENTIAL_ALREADY_IN_USE",
                            "This credential is already associated with a different user account."));
                }
                email = token + "@gmail.com";
                FirebaseAuth.usersByGoogleToken.put(token, this);
            }
            return Tasks.forResult(new AuthResult(this, false));
        }
    }
}
