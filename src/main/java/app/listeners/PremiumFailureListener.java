/*
 * Failure handlers for PremiumActivity, chosen by kind. Kind 0 handles a failed license lookup by
 * setting the status text to an unavailable message. Any other kind handles a failed voucher
 * redemption: it clears the redeeming state, maps the error code of a Firebase Functions exception
 * to a message and passes it to showError.
 */
package app.listeners;

import kotlin.jvm.internal.Intrinsics;

import android.widget.TextView;

import com.drarolor.antistatic.R;
import com.drarolor.antistatic.views.PremiumActivity;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.functions.FirebaseFunctionsException;

public final class PremiumFailureListener implements OnFailureListener {
    public final int kind;
    public final PremiumActivity activity;

    public PremiumFailureListener(PremiumActivity premiumActivity, int kind) {
        this.kind = kind;
        this.activity = premiumActivity;
    }

    @Override
    public final void onFailure(Exception exc) {
        PremiumActivity premiumActivity = this.activity;
        String str = null;
        switch (this.kind) {
            case 0:
                int flag = PremiumActivity.initialFlag;
                Intrinsics.checkNotNullParameter(exc, "it");
                TextView textView = premiumActivity.tvStatus;
                if (textView != null) {
                    textView.setText(premiumActivity.getString(R.string.premium_status_unavailable));
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("tvStatus");
                    throw null;
                }
            default:
                int flag2 = PremiumActivity.initialFlag;
                Intrinsics.checkNotNullParameter(exc, "e");
                // The redeeming state is cleared before the message is worked out, so it ends
                // whatever the exception is.
                premiumActivity.setRedeeming(false);
                FirebaseFunctionsException firebaseFunctionsException = exc instanceof FirebaseFunctionsException ? (FirebaseFunctionsException) exc : null;
                // codeCase stays -1 for other exception types or a null code. It becomes 0 for any
                // unmapped code, 1 for ordinal 5 and 2 for ordinal 3.
                int codeCase = -1;
                if (firebaseFunctionsException != null) {
                    FirebaseFunctionsException.Code code = firebaseFunctionsException.getCode();
                    if (code != null) {
                        switch (code.ordinal()) {
                            case 3:
                                codeCase = 2;
                                break;
                            case 5:
                                codeCase = 1;
                                break;
                            default:
                                codeCase = 0;
                                break;
                        }
                    }
                }
                // Both mapped codes show the same voucher_invalid text. Example: code ordinal 3
                // gives codeCase 2 and this text, while ordinal 4 gives 0 and goes to the message
                // chain below.
                if (codeCase == 1 || codeCase == 2) {
                    str = premiumActivity.getString(R.string.voucher_invalid);
                    Intrinsics.checkNotNull(str);
                } else {
                    // The message chain tries the Firebase exception's message, then the
                    // exception's own message, then the generic error string, so str is never null
                    // at showError.
                    if (firebaseFunctionsException != null) {
                        str = firebaseFunctionsException.getMessage();
                    }
                    if (str == null) {
                        str = exc.getMessage();
                        if (str == null) {
                            str = premiumActivity.getString(R.string.error_generic);
                            Intrinsics.checkNotNullExpressionValue(str, "getString(...)");
                        }
                    }
                }
                premiumActivity.showError(str);
                return;
        }
    }
}
