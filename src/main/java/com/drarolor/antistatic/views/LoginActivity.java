/*
 * Runs a sign-in screen with three panels (a choice panel, an email and Google login panel, and a
 * registration panel), of which showContainer keeps one visible at a time, and it checks a
 * signed-in user's license. onCreate binds every view and gives six buttons one LoginClickListener
 * type, told apart by an index from 0 to 5, so all of those listeners depend on onCreate having
 * run first. Google sign-in comes back through onActivityResult, which passes the ID token to
 * firebaseAuthWithGoogle. That method locks the form with setLoading and, when the current user is
 * anonymous, first refreshes that user's token. checkLicense and saveUserProfile start
 * asynchronous Firestore work and return at once, so their outcomes arrive only through the
 * listener objects they attach.
 */
package com.drarolor.antistatic.views;

import app.mainthread.AuthActionHandler;

import app.account.AnonymousTokenCallback;
import app.account.CallbackAdapter;
import app.account.UserAccessCache;

import app.listeners.LicenseCheckCallback;
import app.listeners.LicenseFailureListener;
import app.listeners.LoginClickListener;
import app.listeners.LoginResultListener;
import listeners.LoginScreen;

import app.ui.restore.ResultCallback;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.drarolor.antistatic.R;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.internal.ApiExceptionMapper;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthCredential;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.functions.FirebaseFunctions;

import java.util.HashMap;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

public final class LoginActivity extends AppCompatActivity {
    public static final int initialFlag = 0;

    public FirebaseAuth auth;
    public FirebaseFirestore firestore;
    public ProgressBar progressBar;
    public Button signInButton;
    public TextInputEditText emailInput;
    public FirebaseFunctions functions;
    public TextInputEditText passwordInput;
    public Button emailSignInButton;
    public GoogleSignInClient googleSignInClient;
    public boolean processing;
    public View containerChoice;
    public View containerLogin;
    public View containerRegister;
    public Button btnChoiceRegister;
    public Button btnChoiceSignIn;
    public TextInputEditText regEmailInput;
    public TextInputEditText regPasswordInput;
    public TextInputEditText regConfirmPasswordInput;
    public Button btnRegister;
    public Button btnRegisterGoogle;

    @Override
    public final void onBackPressed() {
        // A visibility of 0 is View.VISIBLE. Back from the login or the registration panel returns
        // to the choice panel, and only when neither panel is showing does the default back
        // handling run.
        View loginView = this.containerLogin;
        if (loginView == null) {
            // Each view field is checked before use, so a field that onCreate never assigned
            // raises an uninitialized-property error naming that field instead of a bare
            // NullPointerException.
            Intrinsics.throwUninitializedPropertyAccessException("containerLogin");
            throw null;
        }
        if (loginView.getVisibility() == 0) {
            this.showContainer(LoginScreen.CHOICE);
            return;
        } else {
            View registerView = this.containerRegister;
            if (registerView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("containerRegister");
                throw null;
            }

            if (registerView.getVisibility() == 0) {
                this.showContainer(LoginScreen.CHOICE);
                return;
            }

            super.onBackPressed();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before the findViewById calls below, or every lookup returns
        // null.
        this.setContentView(R.layout.activity_login);
        this.auth = FirebaseAuth.getInstance();
        this.firestore = FirebaseFirestore.getInstance();
        this.functions = FirebaseFunctions.getInstance();
        this.progressBar = (ProgressBar) this.findViewById(R.id.progress_bar);
        this.signInButton = (Button) this.findViewById(R.id.btn_google_sign_in);
        this.emailInput = (TextInputEditText) this.findViewById(R.id.et_email);
        this.passwordInput = (TextInputEditText) this.findViewById(R.id.et_password);
        this.emailSignInButton = (Button) this.findViewById(R.id.btn_email_sign_in);
        this.containerChoice = this.findViewById(R.id.container_choice);
        this.containerLogin = this.findViewById(R.id.container_login);
        this.containerRegister = this.findViewById(R.id.container_register);
        this.btnChoiceRegister = (Button) this.findViewById(R.id.btn_choice_register);
        this.btnChoiceSignIn = (Button) this.findViewById(R.id.btn_choice_signin);
        this.regEmailInput = (TextInputEditText) this.findViewById(R.id.et_reg_email);
        this.regPasswordInput = (TextInputEditText) this.findViewById(R.id.et_reg_password);
        this.regConfirmPasswordInput = (TextInputEditText) this.findViewById(R.id.et_reg_confirm_password);
        this.btnRegister = (Button) this.findViewById(R.id.btn_register_cadastro);
        this.btnRegisterGoogle = (Button) this.findViewById(R.id.btn_register_google);
        // Sign-in options with the server client id set; a second, different id is rejected.
        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        String serverClientId = this.getString(R.string.default_web_client_id);
        // The ID token requested here is the value onActivityResult later reads with getIdToken,
        // and without requestIdToken that value would be null.
        builder.requestIdToken(serverClientId);
        builder.requestEmail();
        GoogleSignInOptions gso = builder.build();
        this.googleSignInClient = GoogleSignIn.getClient(this, gso);
        View view = this.signInButton;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("signInButton");
            throw null;
        }

        // One listener class serves all six buttons, and its second argument picks the action, so
        // each index must stay paired with its button.
        view.setOnClickListener(new LoginClickListener(this, 0));
        view = this.emailSignInButton;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("emailSignInButton");
            throw null;
        }

        view.setOnClickListener(new LoginClickListener(this, 1));
        view = this.btnChoiceRegister;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnChoiceRegister");
            throw null;
        }

        view.setOnClickListener(new LoginClickListener(this, 2));
        view = this.btnChoiceSignIn;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnChoiceSignIn");
            throw null;
        }

        view.setOnClickListener(new LoginClickListener(this, 3));
        view = this.btnRegister;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnRegister");
            throw null;
        }

        view.setOnClickListener(new LoginClickListener(this, 4));
        view = this.btnRegisterGoogle;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnRegisterGoogle");
            throw null;
        }

        view.setOnClickListener(new LoginClickListener(this, 5));
    }

    /**
     * Works out whether to skip the access cache, asks UserAccessCache for the user's access, and
     * routes the outcome to LicenseCheckCallback on success or LicenseFailureListener on failure;
     * both are told whether the check was forced.
     */
    public final void checkLicense(FirebaseUser user) {
        String userId = user.getUid();
        Intrinsics.checkNotNullExpressionValue(userId, "getUid(...)");
        int bootCount = -1;

        try {
            // If the setting is missing or reading it throws, bootCount stays at -1, no boot can
            // be matched, and the check is forced.
            bootCount = Settings.Global.getInt(this.getContentResolver(), "boot_count", -1);
        } catch (Exception e) {
        }

        // The license is checked again unless it was already verified during the current boot.
        boolean shouldBypassCache = true;
        if (bootCount != -1) {
            // The key includes the user id, so each account on the device keeps its own record.
            // For example, boot_count 12 with a stored value of 12 sets shouldBypassCache to
            // false, while a stored 11 or an absent key (-1) leaves it true.
            SharedPreferences prefs = this.getApplicationContext().getSharedPreferences("reboot_license_policy", Context.MODE_PRIVATE);
            int lastBoot = prefs.getInt("license_last_verified_boot_count_" + userId, -1);
            if (lastBoot == bootCount) {
                shouldBypassCache = false;
            }
        }

        Object cacheState = UserAccessCache.firestoreHolder;
        String uid = user.getUid();
        Intrinsics.checkNotNullExpressionValue(uid, "getUid(...)");

        // The same flag goes into both of the last two arguments.
        Task task = UserAccessCache.fetchAccess(this, uid, shouldBypassCache, shouldBypassCache);

        LicenseCheckCallback licenseCheckCallback = new LicenseCheckCallback(this, shouldBypassCache, user);
        task.addOnSuccessListener(new CallbackAdapter(licenseCheckCallback, 10)).addOnFailureListener(new LicenseFailureListener(this, shouldBypassCache));
    }

    public final void saveUserProfile(FirebaseUser user) {
        // Only email and createdAt are written. Because of merge, other fields already in
        // users/{uid} are kept, but createdAt is set to the current time on every call.
        HashMap userData = MapsKt.hashMapOf(new Pair[]{new Pair("email", user.getEmail()), new Pair("createdAt", Timestamp.now())});
        FirebaseFirestore db = this.firestore;
        if (db == null) {
            Intrinsics.throwUninitializedPropertyAccessException("firestore");
            throw null;
        }

        Task task = db.collection("users").document(user.getUid()).set(userData, SetOptions.merge());
        ResultCallback resultCallback = new ResultCallback(this, 4);
        // Success and failure each go to their own listener object, and this method returns before
        // either of them runs.
        task.addOnSuccessListener(new CallbackAdapter(resultCallback, 9)).addOnFailureListener(new LoginResultListener(this, 3));
    }

    /**
     * Shows the panel that matches screen and sets the others to GONE rather than INVISIBLE, so
     * the hidden panels take up no layout space.
     */
    public final void showContainer(LoginScreen screen) {
        View view = this.containerChoice;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("containerChoice");
            throw null;
        }

        view.setVisibility(screen == LoginScreen.CHOICE ? View.VISIBLE : View.GONE);
        view = this.containerLogin;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("containerLogin");
            throw null;
        }

        view.setVisibility(screen == LoginScreen.LOGIN ? View.VISIBLE : View.GONE);
        view = this.containerRegister;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("containerRegister");
            throw null;
        }

        view.setVisibility(screen == LoginScreen.REGISTER ? View.VISIBLE : View.GONE);
    }

    public final void firebaseAuthWithGoogle(String idToken) {
        // The form is locked first so it stays disabled while the token and sign-in work runs. The
        // credential is built from the Google ID token alone, with no access token.
        this.setLoading(true);
        GoogleAuthCredential credential = (GoogleAuthCredential) GoogleAuthProvider.getCredential(idToken, null);
        AuthActionHandler handler = new AuthActionHandler(5, this, credential);
        FirebaseAuth firebaseAuth = this.auth;
        if (firebaseAuth == null) {
            Intrinsics.throwUninitializedPropertyAccessException("auth");
            throw null;
        }

        FirebaseUser currentUser = firebaseAuth.getCurrentUser();
        Task task;
        // For an anonymous current user, its uid is captured and handed to AnonymousTokenCallback,
        // and getIdToken(true) forces a fresh token first. In every other case, including no user
        // at all, an already-completed Task with a null result is used, so both paths reach the
        // same listeners.
        if (currentUser != null && currentUser.isAnonymous()) {
            String previousUid = currentUser.getUid();
            Intrinsics.checkNotNullExpressionValue(previousUid, "getUid(...)");
            task = currentUser.getIdToken(true).continueWith(new AnonymousTokenCallback(previousUid));
            Intrinsics.checkNotNullExpressionValue(task, "continueWith(...)");
        } else {
            task = Tasks.forResult(null);
            Intrinsics.checkNotNullExpressionValue(task, "forResult(...)");
        }

        ResultCallback resultCallback = new ResultCallback(handler, 5);
        // The handler holds the credential and receives both outcomes: success comes through
        // ResultCallback, and failure goes to the handler directly.
        task.addOnSuccessListener(new CallbackAdapter(resultCallback, 12)).addOnFailureListener(new CallbackAdapter(handler, 13));
    }

    /**
     * While show is true, the progress bar is shown and the nine sign-in and registration buttons
     * and inputs are disabled; false reverses both. The two choice-panel buttons are never touched
     * here.
     */
    public final void setLoading(boolean show) {
        View view = this.progressBar;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("progressBar");
            throw null;
        }

        view.setVisibility(show ? View.VISIBLE : View.GONE);
        view = this.signInButton;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("signInButton");
            throw null;
        }

        boolean enabled = !show;
        view.setEnabled(enabled);
        view = this.emailSignInButton;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("emailSignInButton");
            throw null;
        }

        view.setEnabled(enabled);
        view = this.emailInput;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("emailInput");
            throw null;
        }

        view.setEnabled(enabled);
        view = this.passwordInput;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("passwordInput");
            throw null;
        }

        view.setEnabled(enabled);
        view = this.btnRegister;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnRegister");
            throw null;
        }

        view.setEnabled(enabled);
        view = this.btnRegisterGoogle;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnRegisterGoogle");
            throw null;
        }

        view.setEnabled(enabled);
        view = this.regEmailInput;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("regEmailInput");
            throw null;
        }

        view.setEnabled(enabled);
        view = this.regPasswordInput;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("regPasswordInput");
            throw null;
        }

        view.setEnabled(enabled);
        view = this.regConfirmPasswordInput;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("regConfirmPasswordInput");
            throw null;
        }

        view.setEnabled(enabled);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request codes 9001 and 9002 are handled; any other result goes only to the
        // superclass call above.
        if (requestCode == 9001 || requestCode == 9002) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            Intrinsics.checkNotNullExpressionValue(task, "getSignedInAccountFromIntent(...)");

            try {
                // getResult throws ApiException when the Google sign-in in the returned intent did
                // not succeed.
                GoogleSignInAccount account = (GoogleSignInAccount) task.getResult(ApiException.class);
                Intrinsics.checkNotNull(account);
                String idToken = account.getIdToken();
                // checkNotNull throws if the account carries no ID token, and since that exception
                // is not an ApiException, the catch below does not handle it.
                Intrinsics.checkNotNull(idToken);
                this.firebaseAuthWithGoogle(idToken);
            } catch (ApiException e) {
                // The failure is shown as a short toast with the exception message. setLoading was
                // never called on this path, so the form stays enabled.
                Toast.makeText(this, "Google sign in failed: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }

        }
    }
}
