/*
 * One callback class serves two Task interfaces and picks its behaviour from the mode given at
 * construction. As a completion listener it handles the result of a link attempt on the login
 * screen. On success it clears the cached access for the signed-in user and starts the license
 * check. On an account collision it moves to another sign-in path, and on any other failure it
 * stops loading and shows an error. As a Continuation with mode 0, it follows an anonymous
 * recovery sign-in and continues into the transfer of anonymous access. The untyped fields are
 * cast per mode, so callers must pass the matching types.
 */
package app.account;

import callbacks.DefaultContinuation;

import kotlin.jvm.internal.Intrinsics;

import app.listeners.LoginResultListener;

import flows.AuthFlows;

import kotlin.Lazy;

import android.util.Log;
import android.widget.Toast;

import com.drarolor.antistatic.views.LoginActivity;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthException;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthCredential;
import com.google.firebase.functions.FirebaseFunctions;

public final class EmailAuthContinuation implements Continuation, OnCompleteListener {
    /**
     * In onComplete, 1 selects the email branch and every other value selects the credential
     * branch; in then, only 0 is handled and any other value throws.
     */
    public final int mode;
    /**
     * Cast to LoginActivity in onComplete and to FirebaseFunctions in then.
     */
    public final Object target;
    /**
     * Email branch: a String passed to the email handoff; credential branch: the
     * GoogleAuthCredential; then: the FirebaseAuth instance.
     */
    public final Object payload;
    /**
     * Email branch: a second String for the handoff; credential branch and then: the
     * AnonymousSessionSnapshot.
     */
    public final Object extra;

    public EmailAuthContinuation(Object target, Object payload, Object extra, int mode) {
        this.mode = mode;
        this.target = target;
        this.payload = payload;
        this.extra = extra;
    }

    @Override
    public void onComplete(Task task) {
        Object target = this.target;
        Object payload = this.payload;
        Object extra = this.extra;
        switch (this.mode) {
            case 1:
                // Mode 1 is the email path; the two Strings in payload and extra are used only if
                // the link collides with an existing account.
                Intrinsics.checkNotNullParameter(task, "linkTask");
                if (task.isSuccessful()) {
                    LoginActivity loginActivity4 = (LoginActivity) target;
                    FirebaseAuth firebaseAuth = loginActivity4.auth;
                    FirebaseUser firebaseUser2 = null;
                    // A null auth field means the activity's late-initialised property was read
                    // before setup; the Kotlin helper throws, so the following throw null is never
                    // reached.
                    if (firebaseAuth == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("auth");
                        throw null;
                    } else {
                        firebaseUser2 = firebaseAuth.getCurrentUser();
                    }
                    if (firebaseUser2 != null) {
                        String uid = firebaseUser2.getUid();
                        Intrinsics.checkNotNullExpressionValue(uid, "getUid(...)");
                        // Dropping the memory, in-flight and persisted entries first means a later
                        // fetchAccess for this uid cannot answer with data from before the link.
                        UserAccessCache.clearCache(loginActivity4, uid);
                        loginActivity4.checkLicense(firebaseUser2);
                    } else {
                        loginActivity4.setLoading(false);
                        Toast.makeText(loginActivity4, "Registration failed: Unable to resolve signed in user.", Toast.LENGTH_LONG).show();
                    }
                } else if (task.getException() instanceof FirebaseAuthUserCollisionException) {
                    LoginActivity loginActivity5 = (LoginActivity) target;
                    FirebaseAuth firebaseAuth2 = loginActivity5.auth;
                    if (firebaseAuth2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("auth");
                        throw null;
                    }
                    FirebaseFunctions firebaseFunctions = loginActivity5.functions;
                    if (firebaseFunctions != null) {
                        AuthFlows.handoffEmailCredential(loginActivity5, firebaseAuth2, firebaseFunctions, (String) payload, (String) extra).addOnCompleteListener(loginActivity5, new LoginResultListener(loginActivity5, 4));
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("functions");
                        throw null;
                    }
                } else {
                    LoginActivity loginActivity6 = (LoginActivity) target;
                    loginActivity6.setLoading(false);
                    StringBuilder sb = new StringBuilder("Registration failed: ");
                    Exception exception = task.getException();
                    // A null exception gives the text "Registration failed: null", because
                    // StringBuilder appends null as that word.
                    Toast.makeText(loginActivity6, sb.append(exception != null ? exception.getMessage() : null).toString(), Toast.LENGTH_LONG).show();
                }
                return;
            default:
                // Credential branch, used for mode 0 and every mode other than 1; it mirrors the
                // email branch but shows a short generic message on each failure.
                Intrinsics.checkNotNullParameter(task, "linkTask");
                if (task.isSuccessful()) {
                    LoginActivity loginActivity7 = (LoginActivity) target;
                    FirebaseAuth firebaseAuth3 = loginActivity7.auth;
                    if (firebaseAuth3 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("auth");
                        throw null;
                    }
                    FirebaseUser firebaseUser3 = firebaseAuth3.getCurrentUser();
                    if (firebaseUser3 != null) {
                        String uid = firebaseUser3.getUid();
                        Intrinsics.checkNotNullExpressionValue(uid, "getUid(...)");
                        UserAccessCache.clearCache(loginActivity7, uid);
                        loginActivity7.checkLicense(firebaseUser3);
                    } else {
                        loginActivity7.setLoading(false);
                        Toast.makeText(loginActivity7, "Authentication Failed.", Toast.LENGTH_SHORT).show();
                    }
                } else if (task.getException() instanceof FirebaseAuthUserCollisionException) {
                    LoginActivity loginActivity8 = (LoginActivity) target;
                    FirebaseAuth firebaseAuth4 = loginActivity8.auth;
                    if (firebaseAuth4 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("auth");
                        throw null;
                    }
                    // On collision the Google credential signs in directly, and
                    // SignInContinuation receives the AnonymousSessionSnapshot held in extra
                    firebaseAuth4.signInWithCredential((GoogleAuthCredential) payload).addOnCompleteListener(loginActivity8, new SignInContinuation(4, loginActivity8, (AnonymousSessionSnapshot) extra));
                } else {
                    LoginActivity loginActivity9 = (LoginActivity) target;
                    loginActivity9.setLoading(false);
                    Toast.makeText(loginActivity9, "Authentication Failed.", Toast.LENGTH_SHORT).show();
                }
                return;
        }
    }

    @Override
    public Object then(Task task) {
        int i = this.mode;
        Object target = this.target;
        Object payload = this.payload;
        Object extra = this.extra;
        switch (i) {
            case 0:
                // A failed recovery sign-in becomes a successful Task holding false, not a failed
                // Task, so the chain goes on and the caller gets a plain no.
                Intrinsics.checkNotNullParameter(task, "recoveryTask");
                if (!task.isSuccessful()) {
                    Exception exception = task.getException();
                    if (exception == null) {
                        // A failed Task with no exception still needs a class name for the log
                        // line.
                        exception = new IllegalStateException("Anonymous recovery sign in failed");
                    }
                    FirebaseAuthException firebaseAuthException = null;
                    if (exception instanceof FirebaseAuthException) {
                        firebaseAuthException = (FirebaseAuthException) exception;
                    }
                    String code;
                    // Only Firebase auth errors carry an error code; other exceptions, or a null
                    // code, are logged as n/a.
                    if (firebaseAuthException == null || (code = firebaseAuthException.getErrorCode()) == null) {
                        code = "n/a";
                    }
                    Log.w("EmailAuthHandoff", "stage=recover_anonymous_sign_in exception=" + exception.getClass().getSimpleName() + " code=" + code);
                    return Tasks.forResult(Boolean.FALSE);
                }
                FirebaseAuth firebaseAuth = (FirebaseAuth) payload;
                AnonymousSessionSnapshot anonymousSessionSnapshot = (AnonymousSessionSnapshot) extra;
                FirebaseFunctions firebaseFunctions = (FirebaseFunctions) target;
                // On success, the FirebaseFunctions in target, the FirebaseAuth in payload and the
                // snapshot in extra start the access transfer, and a DefaultContinuation maps its
                // result.
                return AuthFlows.transferAnonymousAccess(firebaseFunctions, firebaseAuth, anonymousSessionSnapshot).continueWith(new DefaultContinuation(7));
            default:
                // Only mode 0 has a then branch, so this continuation must be built with mode 0.
                throw new IllegalStateException("Unknown mode " + mode);
        }
    }
}
