/*
 * Dispatches every button on the login screen through one class, with kind fixed at construction.
 * Kind 0 and any kind outside 0 to 4 start Google sign-in, kind 1 signs in with email through
 * AuthFlows.loginWithEmail, and kinds 2 and 3 switch between the register and login containers.
 * Kind 4 validates the registration form, then links or creates an email account. Asynchronous
 * results go to LoginResultListener (kind 2 for email login, kind 0 for account creation) or to
 * EmailAuthContinuation for linking, each registered with the activity.
 */
package app.listeners;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import listeners.LoginScreen;
import app.account.EmailAuthContinuation;
import flows.AuthFlows;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import com.drarolor.antistatic.views.LoginActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.auth.EmailAuthCredential;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.functions.FirebaseFunctions;

import java.util.Locale;

/** All click listeners wired on `LoginActivity`. */
public final class LoginClickListener implements View.OnClickListener {

    /** Selects which callback this instance runs. */
    public final int kind;
    public final LoginActivity activity;

    public LoginClickListener(LoginActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View it) {
        LoginActivity activity = this.activity;
        switch (this.kind) {
            case 0: {
                // processing is set to false just before the ternary below reads it, so this
                // button always requests code 9001. The flag also stays false on the activity
                // after the call.
                activity.processing = false;
                GoogleSignInClient client = activity.googleSignInClient;
                if (client == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("googleSignInClient");
                    throw null;
                }

                activity.startActivityForResult(client.getSignInIntent(), activity.processing ? 9002 : 9001);
                break;
            }
            case 1: {
                EditText emailField = activity.emailInput;
                if (emailField == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("emailInput");
                    throw null;
                }

                // Same normalization as registration: trimmed and lower-cased with Locale.US. The
                // password is used exactly as typed, spaces included.
                String trimmedEmail = StringsKt.trim(String.valueOf(emailField.getText())).toString();
                Locale locale = Locale.US;
                Intrinsics.checkNotNullExpressionValue(locale, "US");
                String email = trimmedEmail.toLowerCase(locale);
                Intrinsics.checkNotNullExpressionValue(email, "toLowerCase(...)");
                EditText passwordField = activity.passwordInput;
                if (passwordField == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("passwordInput");
                    throw null;
                }

                String pass = String.valueOf(passwordField.getText());
                // Login checks only for empty fields. Password length and confirmation apply to
                // registration alone.
                if (email.length() == 0 || pass.length() == 0) {
                    Toast.makeText(activity, "Please enter email and password", Toast.LENGTH_SHORT).show();
                } else {
                    activity.setLoading(true);
                    FirebaseAuth authMethod = activity.auth;
                    if (authMethod == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("auth");
                        throw null;
                    }

                    FirebaseFunctions functions = activity.functions;
                    if (functions == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("functions");
                        throw null;
                    }

                    // The returned Task is read by LoginResultListener kind 2 as an
                    // EmailAuthHandoffResult. The activity's auth and functions must both be set
                    // before this click, or the checks above throw.
                    AuthFlows.loginWithEmail(activity, authMethod, functions, email, pass)
                            .addOnCompleteListener(activity, new LoginResultListener(activity, 2));
                }
                break;
            }
            case 2:
                activity.showContainer(LoginScreen.REGISTER);
                break;
            case 3:
                activity.showContainer(LoginScreen.LOGIN);
                break;
            case 4: {
                EditText emailField = activity.regEmailInput;
                if (emailField == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("regEmailInput");
                    throw null;
                }

                String trimmedEmail = StringsKt.trim(String.valueOf(emailField.getText())).toString();
                Locale locale = Locale.US;
                Intrinsics.checkNotNullExpressionValue(locale, "US");
                String email = trimmedEmail.toLowerCase(locale);
                Intrinsics.checkNotNullExpressionValue(email, "toLowerCase(...)");
                EditText passwordField = activity.regPasswordInput;
                if (passwordField == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("regPasswordInput");
                    throw null;
                }

                String pass = String.valueOf(passwordField.getText());
                EditText confirmField = activity.regConfirmPasswordInput;
                if (confirmField == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("regConfirmPasswordInput");
                    throw null;
                }

                String confirm = String.valueOf(confirmField.getText());
                // Validation order: empty field, then mismatch, then fewer than 6 characters.
                // "secret" typed twice (6 characters) passes; "pass1" typed twice fails only on
                // length.
                if (email.length() == 0 || pass.length() == 0 || confirm.length() == 0) {
                    Toast.makeText(activity, "Please fill in all fields", Toast.LENGTH_SHORT).show();
                } else if (!pass.equals(confirm)) {
                    Toast.makeText(activity, "Passwords do not match", Toast.LENGTH_SHORT).show();
                } else if (pass.length() < 6) {
                    Toast.makeText(activity, "Password must be at least 6 characters", Toast.LENGTH_SHORT).show();
                } else {
                    activity.setLoading(true);
                    FirebaseAuth authMethod = activity.auth;
                    if (authMethod == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("auth");
                        throw null;
                    }

                    FirebaseUser currentUser = authMethod.getCurrentUser();
                    // An anonymous current user is upgraded by linking the email credential to it.
                    // Otherwise a new account is created, and its completion in
                    // LoginResultListener kind 0 saves the user profile.
                    if (currentUser != null && currentUser.isAnonymous()) {
                        // Link the email credential to the existing anonymous account
                        EmailAuthCredential credential = (EmailAuthCredential) EmailAuthProvider.getCredential(email, pass);
                        currentUser.linkWithCredential(credential)
                                .addOnCompleteListener(activity, new EmailAuthContinuation(activity, email, pass, 1));
                    } else {
                        FirebaseAuth registerAuth = activity.auth;
                        if (registerAuth == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("auth");
                            throw null;
                        }

                        registerAuth.createUserWithEmailAndPassword(email, pass)
                                .addOnCompleteListener(activity, new LoginResultListener(activity, 0));
                    }
                }
                break;
            }
            default: {
                // Setting processing to true right before the ternary makes this button always
                // request code 9002, which keeps its result apart from the 9001 sign-in of kind 0.
                activity.processing = true;
                GoogleSignInClient client = activity.googleSignInClient;
                if (client == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("googleSignInClient");
                    throw null;
                }

                activity.startActivityForResult(client.getSignInIntent(), activity.processing ? 9002 : 9001);
                break;
            }
        }
    }
}
