/*
 * Receives the outcomes of the login screen's asynchronous auth work; kind, fixed at construction,
 * selects both the completion and the failure reaction. Kind 0 follows account creation and saves
 * the new user's profile. Kind 1 reads an AuthResult: a new user gets a saved profile, while an
 * existing user has the access cache cleared and the license checked. Kind 2 and any other kind
 * read an EmailAuthHandoffResult and go on to the license check. The failure callbacks report
 * profile creation (kind 3) or an anonymous access transfer (other kinds), and each failure path
 * turns loading off before its toast.
 */
package app.listeners;

import android.util.Log;
import android.widget.Toast;

import app.account.EmailAuthHandoffResult;
import app.account.UserAccessCache;
import kotlin.jvm.internal.Intrinsics;
import com.drarolor.antistatic.views.LoginActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.AdditionalUserInfo;

/** Completion and failure callbacks wired on `LoginActivity`. */
public final class LoginResultListener implements OnCompleteListener, OnFailureListener {

    /** Selects which callback this instance runs. */
    public final int kind;
    public final LoginActivity activity;

    public LoginResultListener(LoginActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onFailure(Exception e) {
        LoginActivity activity = this.activity;
        switch (this.kind) {
            case 3:
                Intrinsics.checkNotNullParameter(e, "e");
                // Loading is turned off before the message is shown. The exception text is
                // appended directly after the fixed prefix.
                activity.setLoading(false);
                Toast.makeText(activity, "Failed to create profile: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                break;
            default:
                Intrinsics.checkNotNullParameter(e, "error");
                activity.setLoading(false);
                Toast.makeText(activity, "Unable to transfer voucher access to this account. Please try again.", Toast.LENGTH_LONG).show();
                // The user sees a fixed message, while the exception text goes only to the log
                // under the LoginActivity tag.
                Log.e("LoginActivity", "Anonymous access transfer failed: " + e.getMessage());
                break;
        }
    }

    @Override
    public void onComplete(Task it) {
        LoginActivity activity = this.activity;
        switch (this.kind) {
            case 0: {
                Intrinsics.checkNotNullParameter(it, "task");
                if (it.isSuccessful()) {
                    FirebaseAuth auth = activity.auth;
                    if (auth == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("auth");
                        throw null;
                    }

                    FirebaseUser currentUser = auth.getCurrentUser();
                    if (currentUser != null) {
                        // On success the flow continues in saveUserProfile, and loading is not
                        // turned off here.
                        activity.saveUserProfile(currentUser);
                    }
                } else {
                    activity.setLoading(false);
                    StringBuilder message = new StringBuilder("Registration failed: ");
                    Exception exception = it.getException();
                    Toast.makeText(activity, message.append(exception != null ? exception.getMessage() : null).toString(), Toast.LENGTH_LONG)
                            .show();
                }
                break;
            }
            case 1: {
                Intrinsics.checkNotNullParameter(it, "task");
                if (it.isSuccessful()) {
                    FirebaseAuth auth = activity.auth;
                    if (auth == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("auth");
                        throw null;
                    }

                    FirebaseUser currentUser = auth.getCurrentUser();
                    AdditionalUserInfo userInfo = null;
                    // getResult is read only after isSuccessful, because a failed Task throws from
                    // it. A null result or missing AdditionalUserInfo is treated as an existing
                    // user.
                    AuthResult result = (AuthResult) it.getResult();
                    if (result != null) {
                        userInfo = result.getAdditionalUserInfo();
                    }

                    // A new user routes to saving the profile. Otherwise a
                    // signed-in user has its access cache cleared and its license checked.
                    if (userInfo != null && userInfo.isNewUser()) {
                        if (currentUser != null) {
                            activity.saveUserProfile(currentUser);
                        }
                    } else if (currentUser != null) {
                        String uid = currentUser.getUid();
                        Intrinsics.checkNotNullExpressionValue(uid, "getUid(...)");
                        // The uid's cached access is cleared before checkLicense, so the check
                        // begins without a cached entry for this account.
                        UserAccessCache.clearCache(activity, uid);
                        activity.checkLicense(currentUser);
                    } else {
                        activity.setLoading(false);
                        Toast.makeText(activity, "Authentication Failed.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    activity.setLoading(false);
                    Toast.makeText(activity, "Authentication Failed.", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case 2: {
                Intrinsics.checkNotNullParameter(it, "task");
                if (it.isSuccessful()) {
                    // The email login task yields an EmailAuthHandoffResult. When that result is
                    // null, the user comes from FirebaseAuth's current user instead.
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
                        UserAccessCache.clearCache(activity, uid);
                        activity.checkLicense(user);
                    } else {
                        activity.setLoading(false);
                        Toast.makeText(activity, "Authentication Failed: Unable to resolve signed in user.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    activity.setLoading(false);
                    Exception exception = it.getException();
                    // Unknown-user and wrong-credential errors share one message, "Invalid email
                    // or password". Any other exception shows its own text, or "null" when it has
                    // none.
                    if (!(exception instanceof FirebaseAuthInvalidUserException)
                            && !(exception instanceof FirebaseAuthInvalidCredentialsException)) {
                        Toast.makeText(activity,
                                new StringBuilder("Authentication Failed: ")
                                .append(exception != null ? exception.getMessage() : null).toString(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, "Invalid email or password", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
            default: {
                Intrinsics.checkNotNullParameter(it, "signInTask");
                if (it.isSuccessful()) {
                    // Same user resolution, cache clearing and license check as kind 2. Only the
                    // failure messages differ: they use the registration wording and long toasts.
                    EmailAuthHandoffResult result = (EmailAuthHandoffResult) it.getResult();
                    FirebaseUser currentUser;
                    if (result != null) {
                        currentUser = result.user;
                    } else {
                        FirebaseAuth auth = activity.auth;
                        if (auth == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("auth");
                            throw null;
                        }

                        currentUser = auth.getCurrentUser();
                    }

                    if (currentUser != null) {
                        String uid = currentUser.getUid();
                        Intrinsics.checkNotNullExpressionValue(uid, "getUid(...)");
                        UserAccessCache.clearCache(activity, uid);
                        activity.checkLicense(currentUser);
                    } else {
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

}
