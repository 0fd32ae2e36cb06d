/*
 * Shows the signed-in user's access status from UserAccessCache and offers a voucher-code form.
 * onCreate turns on the action-bar up arrow, binds the views, attaches RedeemClickListener to the
 * redeem button, and loads access without forcing a refresh. Results arrive later in
 * PremiumCallback or PremiumFailureListener. showError and setRedeeming are public helpers for the
 * red result line and the busy state of the voucher form.
 */
package com.drarolor.antistatic.views;

import app.account.CallbackAdapter;
import app.account.UserAccessCache;

import app.listeners.PremiumCallback;
import app.listeners.PremiumFailureListener;

import redeem.RedeemClickListener;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.drarolor.antistatic.R;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.functions.FirebaseFunctions;

import kotlin.jvm.internal.Intrinsics;

public final class PremiumActivity extends AppCompatActivity {
    public static final int initialFlag = 0;

    public TextView tvStatus;
    public FirebaseAuth auth;
    public FirebaseFunctions functions;
    public TextView tvExpiry;
    public TextInputEditText etVoucherCode;
    public Button btnRedeem;
    public ProgressBar progress;
    public TextView tvResult;

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_premium);
        // getSupportActionBar returns null when the theme has no action bar, so both calls are
        // guarded and are simply skipped in that case.
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(this.getString(R.string.menu_premium));
        }

        this.auth = FirebaseAuth.getInstance();
        this.functions = FirebaseFunctions.getInstance();
        this.tvStatus = (TextView) this.findViewById(R.id.tv_premium_title);
        this.tvExpiry = (TextView) this.findViewById(R.id.tv_premium_subtitle);
        this.etVoucherCode = (TextInputEditText) this.findViewById(R.id.et_voucher_code);
        this.btnRedeem = (Button) this.findViewById(R.id.btn_redeem_voucher);
        this.progress = (ProgressBar) this.findViewById(R.id.pb_premium);
        this.tvResult = (TextView) this.findViewById(R.id.tv_premium_result);
        View view = this.btnRedeem;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnRedeem");
            throw null;
        }

        // The listener gets this activity and index 1. loadLicense runs last because it reads
        // auth, which is assigned above.
        view.setOnClickListener(new RedeemClickListener(this, 1));
        this.loadLicense(false);
    }

    /**
     * Returns silently when no user is signed in or the uid is null, so nothing on screen changes
     * in that case. forceRefresh is passed as the third argument while the fourth is false here,
     * unlike LoginActivity.checkLicense, which passes its single flag in both places.
     */
    public final void loadLicense(boolean forceRefresh) {
        FirebaseAuth firebaseAuth = this.auth;
        if (firebaseAuth == null) {
            Intrinsics.throwUninitializedPropertyAccessException("auth");
            throw null;
        }

        FirebaseUser user = firebaseAuth.getCurrentUser();
        if (user == null) {
            return;
        }

        String uid = user.getUid();
        if (uid == null) {
            return;
        }

        Task task = UserAccessCache.fetchAccess(this, uid, forceRefresh, false);
        PremiumCallback premiumCallback = new PremiumCallback(this, 0);
        // Success goes to PremiumCallback through CallbackAdapter and failure to
        // PremiumFailureListener, and this method returns before either runs.
        task.addOnSuccessListener(new CallbackAdapter(premiumCallback, 16)).addOnFailureListener(new PremiumFailureListener(this, 0));
    }

    /**
     * Makes the result line visible and red before setting the message. The colour remains on the
     * view for any later text unless another caller changes it.
     */
    public final void showError(String message) {
        View resultView = this.tvResult;
        if (resultView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvResult");
            throw null;
        }

        resultView.setVisibility(View.VISIBLE);
        TextView resultText = this.tvResult;
        if (resultText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvResult");
            throw null;
        }

        resultText.setTextColor(this.getColor(android.R.color.holo_red_dark));
        resultText = this.tvResult;
        if (resultText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvResult");
            throw null;
        }

        resultText.setText(message);
    }

    /**
     * While redeeming is true, the progress bar shows and both the redeem button and the voucher
     * input are disabled, so no other code can be entered or submitted until this is called again
     * with false.
     */
    public final void setRedeeming(boolean redeeming) {
        View view = this.progress;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("progress");
            throw null;
        }

        view.setVisibility(redeeming ? View.VISIBLE : View.GONE);
        view = this.btnRedeem;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnRedeem");
            throw null;
        }

        boolean enabled = !redeeming;
        view.setEnabled(enabled);
        view = this.etVoucherCode;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("etVoucherCode");
            throw null;
        }

        view.setEnabled(enabled);
    }
}
