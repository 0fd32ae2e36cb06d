/*
 * Implements sign-in steps of the email and account-link flows, plus a traced component factory,
 * with each behaviour chosen by step. Through then, step 0 turns a standard sign-in into an
 * EmailAuthHandoffResult with transferred false. Step 1 cleans up the preflight app used by
 * PreflightContinuation, and other steps wrap the outcome of a session-transfer task. Through
 * onComplete, step 3 finishes a credential sign-in on AccountLinkActivity and other steps finish a
 * LoginActivity sign-in; both run AuthFlows.prepareSession with success and failure handlers.
 * Through create, step 5 runs another component's factory inside a trace section.
 */
package app.account;

import android.os.Trace;
import android.util.Log;
import android.widget.Toast;

import app.auth.LazyProvider;
import kotlin.jvm.internal.Intrinsics;
import com.drarolor.antistatic.views.AccountLinkActivity;
import com.drarolor.antistatic.views.LoginActivity;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.functions.FirebaseFunctions;
import flows.AuthFlows;
import app.listeners.LoginResultListener;
import app.mainthread.AuthActionHandler;
import app.ui.restore.ResultCallback;

/**
 * step selects the behaviour for each interface. then handles 0, 1 and treats anything else as the
 * transfer step. onComplete handles 3 and treats anything else as the login screen. create
 * handles 5. An instance only makes sense through the
 * interface its step was chosen for.
 */
public final class SignInContinuation implements Continuation, OnCompleteListener, ComponentFactory {
    public final int step;
    /**
     * Holds the sign-in FirebaseAuth in step 0, the temporary auth in step 1, the user in the
     * transfer step, the activity in onComplete and the Component in step 5.
     */
    public final Object owner;
    /**
     * Holds the email in step 0 and the transfer step, the temporary FirebaseApp in step 1, the
     * snapshot in onComplete and the section name in step 5.
     */
    public final Object argument;

    public SignInContinuation(int step, Object owner, Object argument) {
        this.step = step;
        this.owner = owner;
        this.argument = argument;
    }

    /**
     * Always step 5; the section name goes into argument and the component into owner, the reverse
     * of the parameter order.
     */
    public SignInContinuation(String sectionName, Component component) {
        this.step = 5;
        this.argument = sectionName;
        this.owner = component;
    }

    @Override
    public final Object then(Task task) {
        switch (this.step) {
            case 0: {
                Intrinsics.checkNotNullParameter(task, "signInTask");
                Task result;
                if (task.isSuccessful()) {
                    AuthResult authResult = (AuthResult) task.getResult();
                    FirebaseUser firebaseUser = authResult != null ? authResult.getUser() : null;
                    // A result without a user falls back to the auth's current user, and the task
                    // fails only when both are missing.
                    if (firebaseUser == null) {
                        firebaseUser = ((FirebaseAuth) this.owner).getCurrentUser();
                    }
                    result = firebaseUser == null ? Tasks.forException(new IllegalStateException("Email sign in returned null user")) : Tasks.forResult(new EmailAuthHandoffResult(firebaseUser, (String) this.argument, false));
                } else {
                    Exception exception = task.getException();
                    if (exception == null) {
                        exception = new IllegalStateException("Email sign in failed");
                    }
                    FirebaseAuthException firebaseAuthException = exception instanceof FirebaseAuthException ? (FirebaseAuthException) exception : null;
                    String code = firebaseAuthException != null ? firebaseAuthException.getErrorCode() : null;
                    if (code == null) {
                        code = "n/a";
                    }
                    // For non-FirebaseAuthException failures the logged code is n/a; the same
                    // exception is then propagated.
                    Log.w("EmailAuthHandoff", "stage=standard_sign_in exception=" + exception.getClass().getSimpleName() + " code=" + code);
                    result = Tasks.forException(exception);
                }
                return result;
            }
            case 1: {
                FirebaseAuth firebaseAuth = (FirebaseAuth) this.owner;
                FirebaseApp firebaseApp = (FirebaseApp) this.argument;
                Intrinsics.checkNotNullParameter(task, "preflightTask");
                // Signs out of and deletes the temporary app; failures here are ignored
                try {
                    firebaseAuth.signOut();
                } catch (Exception ignored) {
                }
                try {
                    firebaseApp.delete();
                } catch (Exception ignored) {
                }
                // Cleanup runs before the outcome is read, so the temporary app is deleted on
                // success and failure alike; success becomes TRUE for PreflightContinuation step
                // 1.
                Task result;
                if (task.isSuccessful()) {
                    result = Tasks.forResult(Boolean.TRUE);
                } else {
                    Exception exception = task.getException();
                    if (exception == null) {
                        exception = new IllegalStateException("Credential preflight failed");
                    }
                    result = Tasks.forException(exception);
                }
                return result;
            }
            default: {
                Intrinsics.checkNotNullParameter(task, "transferTask");
                Task result;
                if (task.isSuccessful()) {
                    // Only a result equal to Boolean.TRUE sets transferred; null, FALSE or any
                    // other value gives false.
                    boolean transferred = Intrinsics.areEqual(task.getResult(), Boolean.TRUE);
                    result = Tasks.forResult(new EmailAuthHandoffResult((FirebaseUser) this.owner, (String) this.argument, transferred));
                } else {
                    Exception exception = task.getException();
                    if (exception == null) {
                        exception = new IllegalStateException("Anonymous access transfer failed");
                    }
                    FirebaseAuthException firebaseAuthException = exception instanceof FirebaseAuthException ? (FirebaseAuthException) exception : null;
                    String code = firebaseAuthException != null ? firebaseAuthException.getErrorCode() : null;
                    if (code == null) {
                        code = "n/a";
                    }
                    // Logged as stage=transfer in the same format as the other stages before the
                    // exception is propagated.
                    Log.w("EmailAuthHandoff", new StringBuilder("stage=").append("transfer").append(" exception=").append(exception.getClass().getSimpleName()).append(" code=").append(code).toString());
                    result = Tasks.forException(exception);
                }
                return result;
            }
        }
    }

    @Override
    public final Object create(ComponentContainer componentContainer) {
        switch (this.step) {
            case 5: {
                String sectionName = (String) this.argument;
                Component component = (Component) this.owner;
                // The finally block ends the section even when the wrapped factory throws, so
                // begin and end stay paired.
                try {
                    Trace.beginSection(sectionName);
                    return component.getFactory().create(componentContainer);
                } finally {
                    Trace.endSection();
                }
            }
            default:
                // Steps other than 5 throw here.
                throw new IllegalStateException("Unknown step " + step);
        }
    }

    @Override
    public final void onComplete(Task task) {
        switch (this.step) {
            case 3: {
                AccountLinkActivity accountLinkActivity = (AccountLinkActivity) this.owner;
                Intrinsics.checkNotNullParameter(task, "signInTask");
                if (task.isSuccessful()) {
                    // An uninitialized auth or functions field raises through
                    // throwUninitializedPropertyAccessException before any further work.
                    FirebaseAuth firebaseAuth = accountLinkActivity.auth;
                    if (firebaseAuth == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("auth");
                        throw null;
                    }
                    FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
                    // With no current user the email save is skipped, but session preparation
                    // still runs.
                    if (firebaseUser != null) {
                        String uid = firebaseUser.getUid();
                        Intrinsics.checkNotNullExpressionValue(uid, "getUid(...)");
                        accountLinkActivity.saveLinkedEmail(uid, firebaseUser.getEmail());
                    }
                    FirebaseFunctions firebaseFunctions = accountLinkActivity.functions;
                    if (firebaseFunctions == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("functions");
                        throw null;
                    }
                    FirebaseAuth firebaseAuth2 = accountLinkActivity.auth;
                    if (firebaseAuth2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("auth");
                        throw null;
                    }
                    // prepareSession uses the snapshot from argument; success reaches
                    // ResultCallback through one CallbackAdapter and failure reaches the activity
                    // through another.
                    AuthFlows.prepareSession(firebaseFunctions, firebaseAuth2, (AnonymousSessionSnapshot) this.argument).addOnSuccessListener(new CallbackAdapter(new ResultCallback(accountLinkActivity, 2), 5)).addOnFailureListener(new CallbackAdapter(accountLinkActivity, 6));
                } else {
                    // A failure with no exception appends the text null, giving "Sign in failed:
                    // null".
                    accountLinkActivity.setLoading(false);
                    StringBuilder sb = new StringBuilder("Sign in failed: ");
                    Exception exception = task.getException();
                    Toast.makeText(accountLinkActivity, sb.append(exception != null ? exception.getMessage() : null).toString(), Toast.LENGTH_LONG).show();
                }
                return;
            }
            default: {
                LoginActivity loginActivity = (LoginActivity) this.owner;
                Intrinsics.checkNotNullParameter(task, "signInTask");
                if (task.isSuccessful()) {
                    // The LazyProvider is built before session preparation and handed to
                    // AuthActionHandler, which runs only on its success.
                    LazyProvider lazyProvider = new LazyProvider(loginActivity, 3);
                    FirebaseFunctions firebaseFunctions2 = loginActivity.functions;
                    if (firebaseFunctions2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("functions");
                        throw null;
                    }
                    FirebaseAuth firebaseAuth3 = loginActivity.auth;
                    if (firebaseAuth3 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("auth");
                        throw null;
                    }
                    // Session preparation uses the LoginActivity's functions and auth with the
                    // stored snapshot; failure goes to LoginResultListener.
                    AuthFlows.prepareSession(firebaseFunctions2, firebaseAuth3, (AnonymousSessionSnapshot) this.argument).addOnSuccessListener(new CallbackAdapter(new AuthActionHandler(4, loginActivity, lazyProvider), 11)).addOnFailureListener(new LoginResultListener(loginActivity, 5));
                } else {
                    loginActivity.setLoading(false);
                    // Every sign-in failure gets this same fixed short toast, without the
                    // exception message.
                    Toast.makeText(loginActivity, "Authentication Failed.", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }
}
