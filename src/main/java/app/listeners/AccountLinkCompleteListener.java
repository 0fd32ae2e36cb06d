/*
 * Finishes the account-link screen's email registration tasks, with kind choosing which result
 * shape is read. Kind 0 handles a plain account-creation task: on success it records the email
 * against the current user's uid and calls onAuthSuccess. Any other kind expects an
 * EmailAuthHandoffResult and resolves the user from it or from FirebaseAuth. It then stores the
 * normalized email, clears that uid's UserAccessCache and calls onAuthSuccess. Each failure path
 * turns loading off and shows a long toast.
 */
package app.listeners;

import android.widget.Toast;

import app.account.EmailAuthHandoffResult;
import app.account.UserAccessCache;
import kotlin.jvm.internal.Intrinsics;
import com.drarolor.antistatic.views.AccountLinkActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

/** All `OnCompleteListener`s wired on `AccountLinkActivity`. */
public final class AccountLinkCompleteListener implements OnCompleteListener {

    /** Selects which callback this instance runs. */
    public final int kind;
    public final AccountLinkActivity activity;
    public final String email;

    public AccountLinkCompleteListener(AccountLinkActivity activity, String email, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.email = email;
    }

    @Override
    public final void onComplete(Task it) {
        String email = this.email;
        AccountLinkActivity activity = this.activity;
        switch (this.kind) {
            case 0:
                Intrinsics.checkNotNullParameter(it, "task");
                if (it.isSuccessful()) {
                    FirebaseAuth auth = activity.auth;
                    if (auth == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("auth");
                        throw null;
                    }

                    FirebaseUser currentUser = auth.getCurrentUser();
                    // onAuthSuccess runs even when no current user is found; only the email record
                    // is skipped in that case.
                    if (currentUser != null) {
                        String uid = currentUser.getUid();
                        Intrinsics.checkNotNullExpressionValue(uid, "getUid(...)");
                        activity.saveLinkedEmail(uid, email);
                    }

                    activity.onAuthSuccess();
                } else {
                    activity.setLoading(false);
                    StringBuilder message = new StringBuilder("Registration failed: ");
                    Exception exception = it.getException();
                    // The exception text is appended as is. A null exception or message is written
                    // by StringBuilder as the text "null", e.g. "Registration failed: null".
                    Toast.makeText(activity, message.append(exception != null ? exception.getMessage() : null).toString(), Toast.LENGTH_LONG)
                            .show();
                }
                break;
            default:
                Intrinsics.checkNotNullParameter(it, "signInTask");
                if (it.isSuccessful()) {
                    // getResult is read only after isSuccessful, because a failed Task throws from
                    // getResult. A successful task may still carry a null result, and then
                    // FirebaseAuth's current user is used instead.
                    EmailAuthHandoffResult result = (EmailAuthHandoffResult) it.getResult();
                    FirebaseUser user;
                    if (result != null) {
                        user = result.user;
                    } else {
                        FirebaseAuth auth = activity.auth;
                        if (auth == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("auth");
                            throw null;
                        }

                        user = auth.getCurrentUser();
                    }

                    if (user != null) {
                        String uid = user.getUid();
                        Intrinsics.checkNotNullExpressionValue(uid, "getUid(...)");
                        EmailAuthHandoffResult handoffResult = (EmailAuthHandoffResult) it.getResult();
                        // The result's normalized email wins. The email given to the constructor
                        // is used only when the task returned no result.
                        activity.saveLinkedEmail(uid, handoffResult != null ? handoffResult.normalizedEmail : email);
                        String userUid = user.getUid();
                        Intrinsics.checkNotNullExpressionValue(userUid, "getUid(...)");
                        // The cache entry is cleared after the email is saved and before
                        // onAuthSuccess, so onAuthSuccess runs with no cached access entry for
                        // this uid.
                        UserAccessCache.clearCache(activity, userUid);
                        activity.onAuthSuccess();
                    } else {
                        // Success without a resolvable user is treated as a failure: loading is
                        // turned off and a fixed message is shown.
                        activity.setLoading(false);
                        Toast.makeText(activity, "Registration failed: Unable to resolve signed in user.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    activity.setLoading(false);
                    StringBuilder errors = new StringBuilder("Registration failed: ");
                    Exception exception = it.getException();
                    Toast.makeText(activity, errors.append(exception != null ? exception.getMessage() : null).toString(), Toast.LENGTH_LONG)
                            .show();
                }
                break;
        }
    }
}
