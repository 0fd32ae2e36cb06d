/*
 * Verifies an email and password on a temporary FirebaseApp before signing the main FirebaseAuth
 * in with them. Step 0 receives the anonymous snapshot and signs in on a uniquely named copy of
 * the default app. It lets SignInContinuation step 1 tear that copy down, then chains a step 1
 * instance. Step 1 signs the main auth out and back in with the same credentials and hands the
 * result to AccountLinkContinuation.then. When the preflight fails, step 1 logs the failure and
 * propagates it instead.
 */
package app.account;

import android.content.Context;
import android.util.Log;

import kotlin.jvm.internal.Intrinsics;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthException;
import com.google.firebase.functions.FirebaseFunctions;
import java.util.UUID;

/**
 * One class serves three chained steps, chosen by step. Step 0 starts a credential check on a
 * throwaway app and step 1 acts on its outcome. The fields hold different types in each step, so each instance must be built with the values its
 * step casts.
 */
public final class PreflightContinuation implements Continuation {
    public final int step;
    /**
     * The main-app FirebaseAuth in both steps; step 0 only passes it on to step 1.
     */
    public final Object auth;
    public final Object email;
    public final Object password;
    public final Object functions;
    /**
     * A Context in step 0 and an AnonymousSessionSnapshot in step 1.
     */
    public final Object target;

    /**
     * Always builds a step 1 instance; step 0 calls it with the snapshot read from its input task.
     */
    public PreflightContinuation(FirebaseAuth auth, String email, String password, FirebaseFunctions functions, AnonymousSessionSnapshot snapshot) {
        this.step = 1;
        this.auth = auth;
        this.email = email;
        this.password = password;
        this.functions = functions;
        this.target = snapshot;
    }

    /**
     * In step 0, target is a Context.
     */
    public PreflightContinuation(Object target, Object email, Object password, Object auth, Object functions, int step) {
        this.step = step;
        this.target = target;
        this.email = email;
        this.password = password;
        this.auth = auth;
        this.functions = functions;
    }

    @Override
    public final Object then(Task task) {
        switch (this.step) {
            case 0: {
                Intrinsics.checkNotNullParameter(task, "snapshotTask");
                // If the snapshot task failed, getResult throws and the returned chain fails with
                // that error.
                AnonymousSessionSnapshot snapshot = (AnonymousSessionSnapshot) task.getResult();
                // The random UUID gives each preflight app its own name, so repeated preflights
                // never reuse a name already registered.
                String appName = "auth-preflight-" + UUID.randomUUID();
                FirebaseApp defaultApp = FirebaseApp.getInstance();
                Context applicationContext = ((Context) target).getApplicationContext();
                // A separate, temporary app instance checks the credentials without touching the main session
                FirebaseApp preflightApp = FirebaseApp.initializeApp(applicationContext, defaultApp.getOptions(), appName);
                FirebaseAuth instance = FirebaseAuth.getInstance(preflightApp);
                Intrinsics.checkNotNullExpressionValue(instance, "getInstance(...)");
                String emailValue = (String) email;
                String passwordValue = (String) password;
                // SignInContinuation step 1 signs out of and deletes the temporary app whatever
                // the outcome, then maps success to TRUE and failure to the sign-in exception.
                Task preflightTask = instance.signInWithEmailAndPassword(emailValue, passwordValue).continueWithTask(new SignInContinuation(1, instance, preflightApp));
                Intrinsics.checkNotNullExpressionValue(preflightTask, "continueWithTask(...)");
                // The step 1 instance keeps the main auth, credentials, functions and snapshot for
                // use after the temporary app is gone.
                return preflightTask.continueWithTask(new PreflightContinuation((FirebaseAuth) auth, emailValue, passwordValue, (FirebaseFunctions) functions, snapshot));
            }
            case 1: {
                Intrinsics.checkNotNullParameter(task, "preflightTask");
                Task result;
                if (task.isSuccessful()) {
                    FirebaseAuth firebaseAuth = (FirebaseAuth) auth;
                    // Any user on the main auth is signed out before the verified credentials are
                    // used on it.
                    firebaseAuth.signOut();
                    String emailValue = (String) email;
                    // AccountLinkContinuation.then receives this sign-in task, with the main auth
                    // as its activity field and functions as its holder.
                    result = firebaseAuth.signInWithEmailAndPassword(emailValue, (String) password).continueWithTask(new AccountLinkContinuation(firebaseAuth, (FirebaseFunctions) functions, (AnonymousSessionSnapshot) target, emailValue, 0));
                } else {
                    Exception exception = task.getException();
                    if (exception == null) {
                        exception = new IllegalStateException("Email credential preflight failed");
                    }
                    FirebaseAuthException firebaseAuthException = exception instanceof FirebaseAuthException ? (FirebaseAuthException) exception : null;
                    String code = firebaseAuthException != null ? firebaseAuthException.getErrorCode() : null;
                    if (code == null) {
                        code = "n/a";
                    }
                    // The same exception, not a wrapped one, fails the returned task after
                    // logging.
                    Log.w("EmailAuthHandoff", "stage=preflight exception=" + exception.getClass().getSimpleName() + " code=" + code);
                    result = Tasks.forException(exception);
                }
                return result;
            }
            default:
                throw new IllegalStateException("Unknown step " + step);
        }
    }
}
