/*
 * Drives the primary email sign-in and the later linking stages on AccountLinkActivity. As a
 * Continuation, then runs after the email/password sign-in on the main FirebaseAuth. On failure it
 * falls back to a new anonymous session when a snapshot exists. On success it prepares the session
 * and passes the user to SignInContinuation step 2, which builds the EmailAuthHandoffResult. As an
 * OnCompleteListener, onComplete reacts to an auth task on AccountLinkActivity: it saves the
 * linked email on success, takes a second path on a user-collision error, and otherwise clears
 * loading and shows a toast.
 */
package app.account;

import android.util.Log;
import android.widget.Toast;

import kotlin.jvm.internal.Intrinsics;
import com.drarolor.antistatic.views.AccountLinkActivity;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthException;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthCredential;
import com.google.firebase.functions.FirebaseFunctions;
import flows.AuthFlows;
import app.listeners.AccountLinkCompleteListener;

/**
 * The fields change meaning by role. As a continuation, activity, holder, snapshot and email hold
 * the auth, functions, snapshot and email. In onComplete, holder is the user.
 */
public final class AccountLinkContinuation implements Continuation, OnCompleteListener {
    /**
     * Selects the onComplete branch, where 1 is the email path and any other value the credential
     * path; then ignores it, and PreflightContinuation builds its instance with 0.
     */
    public final int step;
    public final Object activity;
    public final Object holder;
    public final Object email;
    public final Object snapshot;

    public AccountLinkContinuation(AccountLinkActivity accountLinkActivity, FirebaseUser firebaseUser, Object email, Object snapshot, int step) {
        this.step = step;
        this.activity = accountLinkActivity;
        this.holder = firebaseUser;
        this.email = email;
        this.snapshot = snapshot;
    }

    /**
     * Argument order differs from the other constructor: snapshot comes before email here.
     */
    public AccountLinkContinuation(Object activity, Object holder, Object snapshot, Object email, int step) {
        this.step = step;
        this.activity = activity;
        this.holder = holder;
        this.snapshot = snapshot;
        this.email = email;
    }

    @Override
    public final Object then(Task task) {
        Intrinsics.checkNotNullParameter(task, "signInTask");
        boolean successful = task.isSuccessful();
        // In this role activity holds the main FirebaseAuth, which both signs in anonymously on
        // failure and supplies the current user on success.
        FirebaseAuth firebaseAuth = (FirebaseAuth) this.activity;
        if (!successful) {
            Exception exception = task.getException();
            if (exception == null) {
                exception = new IllegalStateException("Primary email sign in failed");
            }
            // Only FirebaseAuthException carries an error code, so an IllegalStateException logs
            // "stage=primary_sign_in exception=IllegalStateException code=n/a".
            FirebaseAuthException firebaseAuthException = exception instanceof FirebaseAuthException ? (FirebaseAuthException) exception : null;
            String code = firebaseAuthException != null ? firebaseAuthException.getErrorCode() : null;
            if (code == null) {
                code = "n/a";
            }
            Log.w("EmailAuthHandoff", "stage=primary_sign_in exception=" + exception.getClass().getSimpleName() + " code=" + code);
            Task fallback;
            // With no captured anonymous session the fallback is an already-complete task holding
            // FALSE. With one, a fresh anonymous sign-in is continued by EmailAuthContinuation
            // with the functions client, auth and snapshot.
            if (((AnonymousSessionSnapshot) this.snapshot) == null) {
                fallback = Tasks.forResult(Boolean.FALSE);
                Intrinsics.checkNotNullExpressionValue(fallback, "forResult(...)");
            } else {
                fallback = firebaseAuth.signInAnonymously().continueWithTask(new EmailAuthContinuation((FirebaseFunctions) this.holder, firebaseAuth, (AnonymousSessionSnapshot) this.snapshot, 0));
                Intrinsics.checkNotNullExpressionValue(fallback, "continueWithTask(...)");
            }
            // Both fallback branches end in the same continuation, which receives the original
            // sign-in exception rather than any fallback error.
            return fallback.continueWithTask(new CallbackAdapter(exception, 0));
        }
        AuthResult authResult = (AuthResult) task.getResult();
        // A successful result may lack a user, so the auth's current user is tried next, and the
        // chain fails only when both are null.
        FirebaseUser firebaseUser = authResult != null ? authResult.getUser() : null;
        if (firebaseUser == null) {
            firebaseUser = firebaseAuth.getCurrentUser();
        }
        if (firebaseUser == null) {
            return Tasks.forException(new IllegalStateException("Primary email sign in returned null user"));
        }
        // prepareSession gets the snapshot, which may be null here. SignInContinuation step 2 (its
        // default then branch) then wraps the user and email, marking transferred only when the
        // session task yields Boolean.TRUE.
        return AuthFlows.prepareSession((FirebaseFunctions) this.holder, firebaseAuth, (AnonymousSessionSnapshot) this.snapshot).continueWithTask(new SignInContinuation(2, firebaseUser, (String) this.email));
    }

    @Override
    public final void onComplete(Task task) {
        // step decides what the fields hold: in case 1 email and snapshot are both Strings,
        // otherwise email is a GoogleAuthCredential and snapshot an AnonymousSessionSnapshot.
        switch (this.step) {
            case 1: {
                AccountLinkActivity accountLinkActivity = (AccountLinkActivity) this.activity;
                String email = (String) this.email;
                Intrinsics.checkNotNullParameter(task, "task");
                if (task.isSuccessful()) {
                    // On success the stored email argument, not the user's profile email, is saved
                    // against the uid before onAuthSuccess runs.
                    String uid = ((FirebaseUser) this.holder).getUid();
                    Intrinsics.checkNotNullExpressionValue(uid, "getUid(...)");
                    accountLinkActivity.saveLinkedEmail(uid, email);
                    accountLinkActivity.onAuthSuccess();
                } else if (task.getException() instanceof FirebaseAuthUserCollisionException) {
                    FirebaseAuth firebaseAuth = accountLinkActivity.auth;
                    if (firebaseAuth == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("auth");
                        throw null;
                    }
                    FirebaseFunctions firebaseFunctions = accountLinkActivity.functions;
                    if (firebaseFunctions == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("functions");
                        throw null;
                    }
                    AuthFlows.linkAccount(accountLinkActivity, firebaseAuth, firebaseFunctions, email, (String) this.snapshot).addOnCompleteListener(accountLinkActivity, new AccountLinkCompleteListener(accountLinkActivity, email, 1));
                } else {
                    accountLinkActivity.setLoading(false);
                    // A failure with no exception appends the text null, giving "Registration
                    // failed: null".
                    StringBuilder sb = new StringBuilder("Registration failed: ");
                    Exception exception = task.getException();
                    Toast.makeText(accountLinkActivity, sb.append(exception != null ? exception.getMessage() : null).toString(), Toast.LENGTH_LONG).show();
                }
                return;
            }
            default: {
                AccountLinkActivity accountLinkActivity = (AccountLinkActivity) this.activity;
                Intrinsics.checkNotNullParameter(task, "task");
                if (task.isSuccessful()) {
                    String uid = ((FirebaseUser) this.holder).getUid();
                    Intrinsics.checkNotNullExpressionValue(uid, "getUid(...)");
                    FirebaseAuth firebaseAuth = accountLinkActivity.auth;
                    if (firebaseAuth == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("auth");
                        throw null;
                    }
                    FirebaseUser currentUser = firebaseAuth.getCurrentUser();
                    // Here the saved email comes from the auth's current user and is null when no
                    // user is signed in.
                    accountLinkActivity.saveLinkedEmail(uid, currentUser != null ? currentUser.getEmail() : null);
                    accountLinkActivity.onAuthSuccess();
                } else if (task.getException() instanceof FirebaseAuthUserCollisionException) {
                    GoogleAuthCredential googleAuthCredential = (GoogleAuthCredential) this.email;
                    FirebaseAuth firebaseAuth = accountLinkActivity.auth;
                    if (firebaseAuth == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("auth");
                        throw null;
                    }
                    firebaseAuth.signInWithCredential(googleAuthCredential).addOnCompleteListener(accountLinkActivity, new SignInContinuation(3, accountLinkActivity, (AnonymousSessionSnapshot) this.snapshot));
                } else {
                    accountLinkActivity.setLoading(false);
                    StringBuilder sb = new StringBuilder("Account linking failed: ");
                    Exception exception = task.getException();
                    Toast.makeText(accountLinkActivity, sb.append(exception != null ? exception.getMessage() : null).toString(), Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }
}
