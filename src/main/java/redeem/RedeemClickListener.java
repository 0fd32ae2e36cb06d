/*
 * Cleans the typed voucher and calls the redeemLicenseCode callable with a one-entry map under
 * "code". Success goes through CallbackAdapter (kind 17) to PremiumCallback, and failure to
 * PremiumFailureListener. Both receive the same kind.
 */
package redeem;

import android.view.View;
import android.widget.Toast;

import app.account.CallbackAdapter;
import app.listeners.PremiumCallback;
import app.listeners.PremiumFailureListener;

import com.drarolor.antistatic.R;
import com.drarolor.antistatic.views.PremiumActivity;

import java.util.Locale;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;

/** Redeems the voucher code typed on the premium screen; the answer goes to PremiumCallback. */
public final class RedeemClickListener implements View.OnClickListener {
    public final PremiumActivity activity;
    public final int kind;

    public RedeemClickListener(PremiumActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        // Trims, then upper-cases with Locale.ROOT so the result does not depend on the device
        // language. For example, " ab12 " becomes "AB12".
        String code = StringsKt.trim(String.valueOf(activity.etVoucherCode.getText())).toString().toUpperCase(Locale.ROOT);
        // An empty code makes no call.
        if (code.length() == 0) {
            Toast.makeText(activity, R.string.voucher_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // Marks the screen as redeeming and hides the previous result before the call.
        activity.setRedeeming(true);
        activity.tvResult.setVisibility(View.GONE);
        activity.functions.getHttpsCallable("redeemLicenseCode").call(MapsKt.hashMapOf(new Pair("code", code)))
                .addOnSuccessListener(new CallbackAdapter(new PremiumCallback(activity, kind), 17))
                .addOnFailureListener(new PremiumFailureListener(activity, kind));
    }
}
