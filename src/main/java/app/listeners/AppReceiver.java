/*
 * Sends two app-internal broadcasts to the activity that registered the receiver. With kind 0, a
 * debloat-complete action is passed to MainActivity.handleCompletionIntent. With kind 1, a
 * pairing-success action moves SetupActivity past its pairing step. Other actions and null intents
 * are ignored, and any other kind ignores every broadcast.
 */
package app.listeners;

import kotlin.jvm.internal.Intrinsics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.drarolor.antistatic.R;
import com.drarolor.antistatic.views.MainActivity;
import com.drarolor.antistatic.views.SetupActivity;

/**
 * One receiver class for its targets. kind decides how target is cast: 0 to MainActivity, 1 to
 * SetupActivity. A kind that does not match its target fails with
 * ClassCastException on the first broadcast.
 */
public final class AppReceiver extends BroadcastReceiver {
    public final int kind;
    public final Object target;

    public AppReceiver(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = null;
        Object target = this.target;
        switch (this.kind) {
            case 0:
                // Intrinsics.areEqual accepts a null action, so an intent without an action just
                // falls through to return.
                if (Intrinsics.areEqual(intent != null ? intent.getAction() : null, "com.drarolor.antistatic.DEBLOAT_COMPLETE")) {
                    ((MainActivity) target).handleCompletionIntent(intent);
                    return;
                }
                return;
            case 1:
                if (intent != null) {
                    action = intent.getAction();
                }
                if (action != null && action.equals("com.drarolor.antistatic.PAIRING_SUCCESS")) {
                    SetupActivity setupActivity = (SetupActivity) target;
                    // Activities that are finishing or destroyed are skipped, so their views are
                    // not touched after teardown.
                    if (!setupActivity.isFinishing() && !setupActivity.isDestroyed()) {
                        // Pairing is step 5 when isSamsung is set and step 4 otherwise. A success
                        // broadcast that arrives at any other step is dropped.
                        boolean isSamsung = setupActivity.isSamsung;
                        // Only react while the pairing step is shown
                        if (setupActivity.currentStep == (isSamsung ? 5 : 4)) {
                            TextView textView = setupActivity.nextButton;
                            if (textView != null) {
                                // The button text changes before onPairingComplete runs; if
                                // nextButton is null, the method throws instead.
                                textView.setText(setupActivity.getString(R.string.pairing_done_next));
                                setupActivity.onPairingComplete();
                                return;
                            }
                            Intrinsics.throwUninitializedPropertyAccessException("nextButton");
                            throw null;
                        }
                        return;
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }
}
