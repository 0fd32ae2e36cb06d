/*
 * Dispatches every button on the account-link screen through one class, with kind fixed at
 * construction choosing the action. Kind 0 starts Google sign-in with request code 9001, kinds 1
 * and 2 show and hide the email form, and any other kind outside 0 to 3 opens the exit dialog.
 * Kind 3 reads and validates the email form, then turns loading on. It then either links an email
 * credential to an anonymous current user or creates a new email account. The outcome arrives
 * later in AccountLinkContinuation (kind 1) or AccountLinkCompleteListener (kind 0).
 */
package app.listeners;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.account.AccountLinkContinuation;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import com.drarolor.antistatic.views.AccountLinkActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.auth.EmailAuthCredential;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.Locale;

/** All click listeners wired on `AccountLinkActivity`. */
public final class AccountLinkClickListener implements View.OnClickListener {

    /** Selects which callback this instance runs. */
    public final int kind;
    public final AccountLinkActivity activity;

    public AccountLinkClickListener(AccountLinkActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View it) {
        AccountLinkActivity activity = this.activity;
        switch (this.kind) {
            case 0:
                GoogleSignInClient client = activity.googleSignInClient;
                if (client == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("googleSignInClient");
                    throw null;
                }

                // 9001 is the request code that comes back to the activity's onActivityResult with
                // the Google sign-in result. googleSignInClient must be set before this button is
                // clicked, or the check above throws.
                activity.startActivityForResult(client.getSignInIntent(), 9001);
                break;
            case 1:
                activity.setEmailFormVisible(true);
                break;
            case 2:
                activity.setEmailFormVisible(false);
                break;
            case 3:
                EditText emailField = activity.etEmail;
                if (emailField == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("etEmail");
                    throw null;
                }

                String trimmedEmail = StringsKt.trim(String.valueOf(emailField.getText())).toString();
                Locale locale = Locale.US;
                Intrinsics.checkNotNullExpressionValue(locale, "US");
                String email = trimmedEmail.toLowerCase(locale);
                Intrinsics.checkNotNullExpressionValue(email, "toLowerCase(...)");
                EditText passwordField = activity.etPassword;
                if (passwordField == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("etPassword");
                    throw null;
                }

                String password = String.valueOf(passwordField.getText());
                EditText confirmField = activity.etConfirmPassword;
                if (confirmField == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("etConfirmPassword");
                    throw null;
                }

                String confirm = String.valueOf(confirmField.getText());
                // Checks run in order and stop at the first failure: any empty field, then a
                // mismatch, then length. For example "abc12" typed twice passes the first two
                // checks and is rejected for having 5 characters.
                if (email.length() == 0 || password.length() == 0 || confirm.length() == 0) {
                    Toast.makeText(activity, "Please fill in all fields", Toast.LENGTH_SHORT).show();
                } else if (!password.equals(confirm)) {
                    Toast.makeText(activity, "Passwords do not match", Toast.LENGTH_SHORT).show();
                } else if (password.length() < 6) {
                    Toast.makeText(activity, "Password must be at least 6 characters", Toast.LENGTH_SHORT).show();
                } else {
                    // Loading is switched on only after validation passes, so a rejected form
                    // never enters the loading state.
                    activity.setLoading(true);
                    FirebaseAuth auth = activity.auth;
                    if (auth == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("auth");
                        throw null;
                    }

                    FirebaseUser currentUser = auth.getCurrentUser();
                    // An anonymous user is upgraded in place by linking, which keeps its uid.
                    // Anyone else, including no signed-in user at all, gets a fresh account from
                    // createUserWithEmailAndPassword.
                    if (currentUser != null && currentUser.isAnonymous()) {
                        // Link the email credential to the existing anonymous account
                        EmailAuthCredential credential = (EmailAuthCredential) EmailAuthProvider.getCredential(email, password);
                        // Passing the activity scopes the completion listener to it, so the Task
                        // API drops the listener when the activity stops.
                        currentUser.linkWithCredential(credential)
                                .addOnCompleteListener(activity, new AccountLinkContinuation(activity, currentUser, email, password, 1));
                    } else {
                        FirebaseAuth registerAuth = activity.auth;
                        if (registerAuth == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("auth");
                            throw null;
                        }

                        registerAuth.createUserWithEmailAndPassword(email, password)
                                .addOnCompleteListener(activity, new AccountLinkCompleteListener(activity, email, 0));
                    }
                }
                break;
            default:
                activity.showExitDialog();
                break;
        }
    }
}
