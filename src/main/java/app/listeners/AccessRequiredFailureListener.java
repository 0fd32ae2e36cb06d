/*
 * Handles failed tasks for the access-required screen, with kind choosing the reaction. Kind 0
 * puts the no-access text into the status view. Any other kind ends a voucher redemption in
 * progress and picks a user-facing message from the Cloud Functions error code or the exception
 * text. It then passes that message to showError.
 */
package app.listeners;

import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;
import com.drarolor.antistatic.R;
import com.drarolor.antistatic.views.AccessRequiredActivity;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.functions.FirebaseFunctionsException;

/** Failure callbacks wired on `AccessRequiredActivity`. */
public final class AccessRequiredFailureListener implements OnFailureListener {

    /** Selects which callback this instance runs. */
    public final int kind;
    public final AccessRequiredActivity activity;

    public AccessRequiredFailureListener(AccessRequiredActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onFailure(Exception it) {
        FirebaseFunctionsException.Code code = null;
        AccessRequiredActivity activity = this.activity;
        switch (this.kind) {
            case 0:
                Intrinsics.checkNotNullParameter(it, "it");
                // tvStatus is a late-initialised field of the activity. Reading it before it is
                // set throws UninitializedPropertyAccessException, and the throw null after that
                // call is never reached.
                TextView status = activity.tvStatus;
                if (status == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("tvStatus");
                    throw null;
                }

                status.setText(activity.getString(R.string.access_none));
                break;
            default:
                String message;
                Intrinsics.checkNotNullParameter(it, "e");
                // The redemption flag is reset first, so every failure path clears it before any
                // message is chosen.
                activity.setRedeemInProgress(false);
                FirebaseFunctionsException functionsException = it instanceof FirebaseFunctionsException ? (FirebaseFunctionsException) it : null;
                if (functionsException != null) {
                    code = functionsException.getCode();
                }

                // Exceptions that are not FirebaseFunctionsException leave code null, which maps
                // to -1 and the default branch. The table maps only two ordinals: 5 gives 1 and 3
                // gives 2. So a code with ordinal 3 yields case 2 and the voucher_invalid text,
                // while any other code gives 0 and falls to default.
                switch (code == null ? -1 : FunctionsErrorCodeMap.codeOrdinalToIndex[code.ordinal()]) {
                    case 1:
                    case 2:
                        message = activity.getString(R.string.voucher_invalid);
                        Intrinsics.checkNotNull(message);
                        break;
                    default:
                        // Fallback order: the functions exception's own message, then the
                        // exception's message, then the generic error string when both are null.
                        if (functionsException != null) {
                            message = functionsException.getMessage();
                            if (message != null) {
                                break;
                            }
                        }

                        message = it.getMessage();
                        if (message == null) {
                            message = activity.getString(R.string.error_generic);
                            Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
                        }
                        break;
                }

                activity.showError(message);
                break;
        }
    }
}
