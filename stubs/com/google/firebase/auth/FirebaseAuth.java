// Stand-in for Firebase Authentication, which no registry serves. It keeps its users itself: one
// account store for the whole project, and a signed-in user per FirebaseApp, as the service does.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    static final Map<String, FirebaseUser> usersByEmail = new HashMap<>();
    static final Map<String, String> passwords = new HashMap<>();
    static final Map<String, FirebaseUser> usersByGoogleToken = new HashMap<>();
    static final Map<String, String> uidsByIdToken = new HashMap<>();
    /** The addresses the service takes; it refuses others as badly formatted. */
    static final String EMAIL_FORMAT = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";
    private static final Map<String, FirebaseAuth> instances = new HashMap<>();

    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return getInstance(FirebaseApp.getInstance());
    }

    public static synchronized FirebaseAuth getInstance(FirebaseApp app) {
        FirebaseAuth auth = instances.get(app.getName());
        if (auth == null) {
            auth = new FirebaseAuth();
            instances.put(app.getName(), auth);
        }
        return auth;
    }

    /** The uid of the user that this stand-in issued the ID token to, or null: the server's check. */
    public static synchronized String verifyIdToken(String idToken) {
        return uidsByIdToken.get(idToken);
    }

    static Task<AuthResult> badlyFormatted() {
        return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_EMAIL",
                "The email address is badly formatted."));
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    /**
     * Each call makes a new anonymous user here, whereas Firebase returns the anonymous user
     * already signed in, if there is one.
     */
    public Task<AuthResult> signInAnonymously() {
        return signedIn(new FirebaseUser(UUID.randomUUID().toString(), null), true);
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        synchronized (FirebaseAuth.class) {
            if (!email.matches(EMAIL_FORMAT)) {
                return badlyFormatted();
            }
            if (usersByEmail.containsKey(email)) {
                return Tasks.forException(new FirebaseAuthUserCollisionException("ERROR_EMAIL_ALREADY_IN_USE",
                        "The email address is already in use by another account."));
            }
            // Firebase reports a weak password with FirebaseAuthWeakPasswordException, a subclass
            // of the class thrown here.
            if (password.length() < 6) {
                return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_WEAK_PASSWORD",
                        "The given password is invalid."));
            }
            FirebaseUser user = new FirebaseUser(UUID.randomUUID().toString(), email);
            usersByEmail.put(email, user);
            passwords.put(email, password);
            return signedIn(user, true);
        }
    }

    /**
     * No address-format check is made here, so a badly formatted address gets ERROR_USER_NOT_FOUND
     * where Firebase reports ERROR_INVALID_EMAIL.
     */
    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        synchronized (FirebaseAuth.class) {
            FirebaseUser user = usersByEmail.get(email);
            if (user == null) {
                return Tasks.forException(new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND",
                        "There is no user record corresponding to this identifier."));
            }
            if (!password.equals(passwords.get(email))) {
                return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_WRONG_PASSWORD",
                        "The password is invalid or the user does not have a password."));
            }
            return signedIn(user, false);
        }
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential instanceof EmailAuthCredential) {
            EmailAuthCredential email = (EmailAuthCredential) credential;
            return signInWithEmailAndPassword(email.email, email.password);
        }
        synchronized (FirebaseAuth.class) {
            // Any token is taken as is, without the check against Google that Firebase makes.
            String token = ((GoogleAuthCredential) credential).idToken;
            FirebaseUser user = usersByGoogleToken.get(token);
            boolean isNew = user == null;
            if (isNew) {
                user = new FirebaseUser(UUID.randomUUID().toString(), token + "@gmail.com");
                usersByGoogleToken.put(token, user);
            }
            return signedIn(user, isNew);
        }
    }

    private Task<AuthResult> signedIn(FirebaseUser user, boolean isNew) {
        currentUser = user;
        return Tasks.forResult(new AuthResult(user, isNew));
    }
}
