/*
 * Handles clicks on the access-required screen, and the action code given at construction picks
 * the behaviour. Action 0 reads the voucher field, trims it and upper-cases it. Unless the result
 * is empty, it marks a redemption as running, hides the earlier result and calls the
 * "redeemLicenseCode" callable function with the code. The reply goes to RedeemResultCallback
 * through CallbackAdapter, and failures go to AccessRequiredFailureListener. Any other action
 * opens LoginActivity.
 */
package app.listeners;

import com.google.android.material.textfield.TextInputEditText;
import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;

import kotlin.jvm.internal.Intrinsics;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.drarolor.antistatic.R;
import com.drarolor.antistatic.views.AccessRequiredActivity;
import com.drarolor.antistatic.views.LoginActivity;
import com.google.android.gms.tasks.Task;
import com.google.firebase.functions.FirebaseFunctions;

import app.account.CallbackAdapter;

import java.util.HashMap;
import java.util.Locale;

public final class AccessRequiredClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick: 0 redeems a voucher, and any other value opens the login
     * screen.
     */
    public final int action;
    public final AccessRequiredActivity activity;

    public AccessRequiredClickListener(AccessRequiredActivity accessRequiredActivity, int i) {
        this.action = i;
        this.activity = accessRequiredActivity;
    }

    @Override
    public final void onClick(View view) {
        AccessRequiredActivity accessRequiredActivity = this.activity;
        switch (this.action) {
            case 0: {
                TextInputEditText voucherField = accessRequiredActivity.etVoucherCode;
                if (voucherField == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("etVoucherCode");
                    throw null;
                }
                // Locale.ROOT keeps upper-casing independent of the device language, so "  abc12 "
                // becomes "ABC12".
                String code = StringsKt.trim(String.valueOf(voucherField.getText())).toString().toUpperCase(Locale.ROOT);
                Intrinsics.checkNotNullExpressionValue(code, "toUpperCase(...)");
                // A blank or whitespace-only entry trims to length 0 and only shows a toast; no
                // request is made and the in-progress state is not touched.
                if (code.length() == 0) {
                    Toast.makeText(accessRequiredActivity, R.string.voucher_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Set before the call; the success path clears it again in RedeemResultCallback
                // with action 1.
                accessRequiredActivity.setRedeemInProgress(true);
                View resultView = accessRequiredActivity.tvResult;
                if (resultView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("tvResult");
                    throw null;
                }
                // This hides any earlier result while the request runs.
                resultView.setVisibility(View.GONE);
                // The callable receives a single-entry map whose only key is "code".
                HashMap map = MapsKt.hashMapOf(new Pair("code", code));
                FirebaseFunctions functions = accessRequiredActivity.functions;
                if (functions == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("functions");
                    throw null;
                }
                Task task = functions.getHttpsCallable("redeemLicenseCode").call(map);
                // Action 1 selects the branch of RedeemResultCallback that reads the callable's
                // reply map.
                RedeemResultCallback callback = new RedeemResultCallback(accessRequiredActivity, 1);
                task.addOnSuccessListener(new CallbackAdapter(callback, 3)).addOnFailureListener(new AccessRequiredFailureListener(accessRequiredActivity, 1));
                return;
            }
            default: {
                int i = AccessRequiredActivity.DEFAULT_VALUE;
                // Any action other than 0 lands here and only starts the login screen; this
                // activity is not finished.
                accessRequiredActivity.startActivity(new Intent(accessRequiredActivity, LoginActivity.class));
                return;
            }
        }
    }
}
