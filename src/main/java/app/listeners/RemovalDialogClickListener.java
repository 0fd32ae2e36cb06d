/*
 * Button handler for setup dialogs, and the action code given at construction picks the behaviour.
 * Action 0 opens developer settings and falls back to the main settings screen if that fails.
 * Action 1 confirms custom removal mode and reloads the app list while keeping the selection. Any
 * other action goes back to standard mode, as RemovalDialogCancelListener does.
 */
package app.listeners;

import kotlin.jvm.internal.Intrinsics;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.RadioGroup;

import com.drarolor.antistatic.R;
import com.drarolor.antistatic.views.SetupActivity;

public final class RemovalDialogClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final SetupActivity activity;

    public RemovalDialogClickListener(SetupActivity setupActivity, int i) {
        this.action = i;
        this.activity = setupActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        SetupActivity setupActivity = this.activity;
        switch (this.action) {
            case 0: {
                try {
                    // startActivity throws when no screen handles the developer-settings action,
                    // and the catch then opens general settings.
                    setupActivity.startActivity(new Intent("android.settings.APPLICATION_DEVELOPMENT_SETTINGS"));
                } catch (Exception e) {
                    setupActivity.startActivity(new Intent("android.settings.SETTINGS"));
                }
                return;
            }
            case 1:
                setupActivity.removalMode = "CUSTOM";
                if (setupActivity.isAppListStep()) {
                    // true keeps the current selection across the reload.
                    setupActivity.loadAppList(true);
                    return;
                }
                return;
            default: {
                setupActivity.removalMode = "STANDARD";
                // Raised while check() changes the radio group, so RemovalModeCheckedListener does
                // not set the mode and reload the list a second time.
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
    }
}
