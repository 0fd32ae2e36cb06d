/*
 * Screen shown when access is needed, offering voucher redemption and purchase restore. onCreate
 * inflates the layout and binds the views to public fields. It then attaches one shared
 * click-listener class to both buttons. If a user is signed in, it asks UserAccessCache for that
 * user's access and routes the async result to RedeemResultCallback on success or
 * AccessRequiredFailureListener on failure. showError and setRedeemInProgress are public helpers
 * that change the result text and the redeem controls.
 */
package com.drarolor.antistatic.views;

import com.drarolor.antistatic.R;
import app.account.CallbackAdapter;
import app.account.UserAccessCache;

import app.listeners.AccessRequiredClickListener;
import app.listeners.AccessRequiredFailureListener;
import listeners.AccessStatus;
import app.listeners.RedeemResultCallback;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.functions.FirebaseFunctions;

import androidx.appcompat.app.AppCompatActivity;

public final class AccessRequiredActivity extends AppCompatActivity {
    public static final int DEFAULT_VALUE = 0;

    public FirebaseAuth auth;
    public FirebaseFunctions functions;

    public TextView tvTitle;
    public TextView tvStatus;
    public TextInputEditText etVoucherCode;
    public Button btnRedeem;
    public ProgressBar progress;
    public TextView tvResult;
    public Button btnRestorePurchase;

    /**
     * Starts as UNKNOWN, and no code in this class assigns it again.
     */
    public AccessStatus status = AccessStatus.UNKNOWN;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Log.d("AntiStatic", "AccessRequiredActivity: onCreate started");

        // The layout must be set before the findViewById calls below, or they return null and the
        // later setOnClickListener calls throw.
        setContentView(R.layout.activity_access_required);
        Log.d("AntiStatic", "AccessRequiredActivity: setContentView done");

        this.auth = FirebaseAuth.getInstance();
        this.functions = FirebaseFunctions.getInstance();
        Log.d("AntiStatic", "AccessRequiredActivity: Firebase instances obtained");

        View findViewById = findViewById(R.id.tv_title);
        this.tvTitle = (TextView) findViewById;

        View findViewById2 = findViewById(R.id.tv_subtitle);
        this.tvStatus = (TextView) findViewById2;

        View findViewById3 = findViewById(R.id.et_voucher_code);
        this.etVoucherCode = (TextInputEditText) findViewById3;

        View findViewById4 = findViewById(R.id.btn_redeem);
        this.btnRedeem = (Button) findViewById4;

        View findViewById5 = findViewById(R.id.progress);
        this.progress = (ProgressBar) findViewById5;

        View findViewById6 = findViewById(R.id.tv_result);
        this.tvResult = (TextView) findViewById6;

        View findViewById7 = findViewById(R.id.btn_restore_purchase);
        this.btnRestorePurchase = (Button) findViewById7;

        Log.d("AntiStatic", "AccessRequiredActivity: initViews done");

        Button view = this.btnRedeem;
        // Both buttons use the same listener class, and the second argument (0 here, 1 for
        // restore) tells the two instances apart.
        view.setOnClickListener(new AccessRequiredClickListener(this, 0));
        Button view2 = this.btnRestorePurchase;
        view2.setOnClickListener(new AccessRequiredClickListener(this, 1));
        Log.d("AntiStatic", "AccessRequiredActivity: setupListeners done");

        // The access check runs only when a user is signed in and has a uid. Otherwise no fetch
        // starts and the screen keeps its initial layout state.
        FirebaseAuth firebaseAuth = this.auth;
        FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
        if (firebaseUser != null) {
            String uid = firebaseUser.getUid();
            if (uid != null) {
                // The fetch is asynchronous, so onCreate returns before the access result is
                // known.
                Task task = UserAccessCache.fetchAccess(this, uid, false, false);
                RedeemResultCallback resultCallback = new RedeemResultCallback(this, 0);
                // Success goes through CallbackAdapter (kind 2) into RedeemResultCallback, and any
                // failure of the same task goes to AccessRequiredFailureListener.
                task.addOnSuccessListener(new CallbackAdapter(resultCallback, 2)).addOnFailureListener(new AccessRequiredFailureListener(this, 0));
            }
        }

        // Logged even when no fetch was started, and always before any fetch result arrives.
        Log.d("AntiStatic", "AccessRequiredActivity: checkCurrentStatus done");
    }

    /**
     * Makes the result line visible in red with the given message. The color is not reset here, so
     * tvResult stays red until something sets its color again.
     */
    public final void showError(String message) {
        TextView textView = this.tvResult;
        textView.setVisibility(View.VISIBLE);
        TextView textView2 = this.tvResult;
        textView2.setTextColor(getColor(android.R.color.holo_red_dark));
        TextView textView3 = this.tvResult;
        textView3.setText((CharSequence) message);
    }

    /**
     * While inProgress is true, the redeem button and voucher field are disabled so a second redeem cannot
     * start mid-request.
     */
    public final void setRedeemInProgress(boolean inProgress) {
        ProgressBar progressBar = this.progress;
        // GONE rather than INVISIBLE, so the idle bar takes up no layout space.
        progressBar.setVisibility(inProgress ? View.VISIBLE : View.GONE);
        Button button = this.btnRedeem;
        // Only the redeem button and voucher field are toggled, and btnRestorePurchase stays
        // enabled during a redeem.
        button.setEnabled(!inProgress);
        TextInputEditText textInputEditText = this.etVoucherCode;
        textInputEditText.setEnabled(!inProgress);
    }
}
