/*
 * Handles the custom-mode dialog being dismissed without a choice by going back to standard
 * removal. It sets removalMode to "STANDARD", checks the standard radio button while
 * suppressRadioChange is raised so RemovalModeCheckedListener ignores that change, and reloads the
 * app list without keeping the selection when the activity is on the app-list step.
 */
package app.listeners;

import kotlin.jvm.internal.Intrinsics;

import android.content.DialogInterface;
import android.widget.RadioGroup;

import com.drarolor.antistatic.R;
import com.drarolor.antistatic.views.SetupActivity;

public final class RemovalDialogCancelListener implements DialogInterface.OnCancelListener {
    public final SetupActivity activity;

    public RemovalDialogCancelListener(SetupActivity setupActivity) {
        this.activity = setupActivity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        SetupActivity setupActivity = this.activity;
        setupActivity.removalMode = "STANDARD";
        // Must be raised before check(), because RadioGroup fires its checked-change listener
        // synchronously during that call.
        setupActivity.suppressRadioChange = true;
        RadioGroup radioGroup = setupActivity.removalModeGroup;
        if (radioGroup != null) {
            radioGroup.check(R.id.radio_standard);
            setupActivity.suppressRadioChange = false;
            if (setupActivity.isAppListStep()) {
                setupActivity.loadAppList(false);
                return;
            }
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("removalModeGroup");
        throw null;
    }
}
