/*
 * Screen where the current Firebase user links a Google or email account, or skips. onCreate binds
 * the views, builds a Google sign-in client that requests an ID token and email, and gives each
 * button an AccountLinkClickListener. The Google result comes back in onActivityResult under
 * request code 9001, and its ID token goes to signInWithGoogleToken. That method turns the token
 * into a credential, prepares a preliminary task, and hands both outcomes to one
 * AuthActionHandler. setLoading locks the inputs while work runs, onAuthSuccess moves on to
 * MainActivity, and Back asks for confirmation instead of leaving.
 */
package com.drarolor.antistatic.views;

import callbacks.DefaultContinuation;

import app.mainthread.AuthActionHandler;

import app.account.AnonymousTokenCallback;
import app.account.CallbackAdapter;

import androidx.appcompat.app.AlertDialog;

import app.listeners.AccountLinkClickListener;
import app.listeners.DialogClickListener;

import app.ui.restore.ResultCallback;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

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
import java.util.Objects;

import androidx.appcompat.app.AppCompatActivity;

import kotlin.Pair;

import kotlin.collections.MapsKt;

public final class AccountLinkActivity extends AppCompatActivity {
    public FirebaseAuth auth;
    public FirebaseFirestore firestore;
    public FirebaseFunctions functions;
    public GoogleSignInClient googleSignInClient;

    public Button btnGoogle;
    public Button btnShowEmail;
    public Button btnRegisterEmail;
    public Button btnBackToOptions;
    public Button btnSkip;
    public LinearLayout containerEmail;
    public TextInputEditText etEmail;
    public TextInputEditText etPassword;
    public TextInputEditText etConfirmPassword;
    public ProgressBar progress;

    /**
     * Stores the email and a client-side linkedAt timestamp in users/{uid}. A write failure goes
     * only to the DefaultContinuation listener, and the caller gets no result.
     */
    public final void saveLinkedEmail(String uid, String email) {
        Pair[] entries = new Pair[2];
        entries[0] = new Pair("email", email);
        Timestamp timestamp = Timestamp.now();
        entries[1] = new Pair("linkedAt", timestamp);
        HashMap map = MapsKt.hashMapOf(entries);
        FirebaseFirestore firebaseFirestore = this.firestore;
        // SetOptions.merge() creates the document if it is absent and leaves any existing fields
        // other than these two unchanged.
        firebaseFirestore.collection("users").document(uid).set(map, SetOptions.merge()).addOnFailureListener(new DefaultContinuation(10));
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 9001: result of the Google sign-in intent
        if (requestCode == 9001) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
            try {
                // getResult(ApiException.class) rethrows a failed or cancelled sign-in as
                // ApiException, which the catch below turns into a toast.
                GoogleSignInAccount googleSignInAccount = (GoogleSignInAccount) task.getResult(ApiException.class);
                Objects.requireNonNull(googleSignInAccount);
                String idToken = googleSignInAccount.getIdToken();
                // A null account or token throws NullPointerException, which the ApiException
                // catch does not handle.
                Objects.requireNonNull(idToken);
                signInWithGoogleToken(idToken);
            } catch (ApiException e) {
                Toast.makeText(this, "Google sign in failed: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public final void onBackPressed() {
        // super is not called, so Back never closes the screen directly and only the confirmation
        // dialog can act.
        showExitDialog();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView((int) R.layout.activity_account_link);

        this.auth = FirebaseAuth.getInstance();
        this.firestore = FirebaseFirestore.getInstance();
        this.functions = FirebaseFunctions.getInstance();

        View findViewById = findViewById(R.id.btnGoogle);
        this.btnGoogle = (Button) findViewById;
        View findViewById2 = findViewById(R.id.btnShowEmail);
        this.btnShowEmail = (Button) findViewById2;
        View findViewById3 = findViewById(R.id.btnRegisterEmail);
        this.btnRegisterEmail = (Button) findViewById3;
        View findViewById4 = findViewById(R.id.btnBackToOptions);
        this.btnBackToOptions = (Button) findViewById4;
        View findViewById5 = findViewById(R.id.btnSkip);
        this.btnSkip = (Button) findViewById5;
        View findViewById6 = findViewById(R.id.containerEmail);
        this.containerEmail = (LinearLayout) findViewById6;
        View findViewById7 = findViewById(R.id.etEmail);
        this.etEmail = (TextInputEditText) findViewById7;
        View findViewById8 = findViewById(R.id.etPassword);
        this.etPassword = (TextInputEditText) findViewById8;
        View findViewById9 = findViewById(R.id.etConfirmPassword);
        this.etConfirmPassword = (TextInputEditText) findViewById9;
        View findViewById10 = findViewById(R.id.progress);
        this.progress = (ProgressBar) findViewById10;

        // Sign-in options requesting an ID token for the server client id and the email scope
        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        // Passing this client id to requestIdToken makes the signed-in account carry an ID token,
        // which signInWithGoogleToken requires.
        String string = getString(R.string.default_web_client_id);
        builder.requestIdToken(string);
        builder.requestEmail();
        GoogleSignInOptions options = builder.build();
        GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(this, options);
        this.googleSignInClient = googleSignInClient;
        Button button = this.btnGoogle;
        // Each button gets its own listener instance, and the index 0 to 4 tells them apart.
        button.setOnClickListener(new AccountLinkClickListener(this, 0));
        Button button2 = this.btnShowEmail;
        button2.setOnClickListener(new AccountLinkClickListener(this, 1));
        Button button3 = this.btnBackToOptions;
        button3.setOnClickListener(new AccountLinkClickListener(this, 2));
        Button button4 = this.btnRegisterEmail;
        button4.setOnClickListener(new AccountLinkClickListener(this, 3));
        Button button5 = this.btnSkip;
        button5.setOnClickListener(new AccountLinkClickListener(this, 4));
    }

    /**
     * Disables every input while loading except btnBackToOptions, which stays enabled.
     */
    public final void setLoading(boolean loading) {
        ProgressBar progressBar = this.progress;
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        Button button = this.btnGoogle;
        button.setEnabled(!loading);
        Button button2 = this.btnShowEmail;
        button2.setEnabled(!loading);
        Button button3 = this.btnRegisterEmail;
        button3.setEnabled(!loading);
        Button button4 = this.btnSkip;
        button4.setEnabled(!loading);
        TextInputEditText textInputEditText = this.etEmail;
        textInputEditText.setEnabled(!loading);
        TextInputEditText textInputEditText2 = this.etPassword;
        textInputEditText2.setEnabled(!loading);
        TextInputEditText textInputEditText3 = this.etConfirmPassword;
        textInputEditText3.setEnabled(!loading);
    }

    public final void showExitDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.exit_app);
        dialog.setMessage(R.string.are_you_sure_you_want_to_exit);
        // The Yes button runs DialogClickListener (index 0). Cancel has no listener, so it only
        // dismisses the dialog.
        dialog.setPositiveButton(R.string.yes_exit, new DialogClickListener(this, 0));
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.show();
    }

    public final void signInWithGoogleToken(String idToken) {
        // Loading is switched on first, so repeated taps are blocked until something calls
        // setLoading(false), as onAuthSuccess does.
        setLoading(true);
        // Builds the credential from the ID token alone and passes null as the access token.
        GoogleAuthCredential googleAuthCredential = (GoogleAuthCredential) GoogleAuthProvider.getCredential(idToken, null);
        // One handler holds the credential and serves both the success path (through
        // ResultCallback) and the failure path (CallbackAdapter kind 4).
        AuthActionHandler authActionHandler = new AuthActionHandler(3, this, googleAuthCredential);
        FirebaseAuth firebaseAuth = this.auth;
        FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
        Task submit;
        // Only an anonymous current user gets a real preliminary task. A signed-in non-anonymous
        // user or no user at all gets an already completed task with a null result, so the success
        // listener fires at once with null.
        if (firebaseUser != null) {
            if (firebaseUser.isAnonymous()) {
                // An anonymous user's token is refreshed first and its uid passed on
                String anonymousUid = firebaseUser.getUid();
                // true forces a fresh token from the server instead of a cached one, and the
                // anonymous uid read just above is handed to AnonymousTokenCallback.
                Task tokenTask = firebaseUser.getIdToken(true);
                AnonymousTokenCallback anonymousTokenCallback = new AnonymousTokenCallback(anonymousUid);
                // The chained task's result is whatever AnonymousTokenCallback returns, and a
                // failed refresh makes the chained task fail too.
                submit = tokenTask.continueWith(anonymousTokenCallback);
            } else {
                submit = Tasks.forResult(null);
            }
        } else {
            submit = Tasks.forResult(null);
        }
        ResultCallback successHandler = new ResultCallback(authActionHandler, 3);
        // The failure listener can fire only on the anonymous path, because Tasks.forResult(null)
        // always succeeds.
        submit.addOnSuccessListener(new CallbackAdapter(successHandler, 7)).addOnFailureListener(new CallbackAdapter(authActionHandler, 4));
    }

    /**
     * Clears the loading state, opens MainActivity, and finishes, so Back from there does not
     * return to this screen.
     */
    public final void onAuthSuccess() {
        setLoading(false);
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * The email form and its show button are never visible together: true shows the form and
     * hides the button.
     */
    public final void setEmailFormVisible(boolean visible) {
        LinearLayout linearLayout = this.containerEmail;
        linearLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        Button button = this.btnShowEmail;
        button.setVisibility(visible ? View.GONE : View.VISIBLE);
    }
}
