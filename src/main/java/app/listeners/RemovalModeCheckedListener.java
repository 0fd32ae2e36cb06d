/*
 * Reacts to the removal-mode radio group on the setup screen. Choosing custom shows a confirmation
 * dialog. RemovalDialogClickListener actions 1 and 2 handle its confirm and decline buttons, and
 * RemovalDialogCancelListener handles its cancel. Any other choice sets standard mode at once and
 * reloads the app list on the app-list step.
 */
package app.listeners;

import android.widget.RadioGroup;

import com.drarolor.antistatic.R;
import com.drarolor.antistatic.views.SetupActivity;

import androidx.appcompat.app.AlertDialog;

public final class RemovalModeCheckedListener implements RadioGroup.OnCheckedChangeListener {
    public final SetupActivity activity;

    public RemovalModeCheckedListener(SetupActivity setupActivity) {
        this.activity = setupActivity;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        SetupActivity setupActivity = this.activity;
        // Raised by the dialog listeners while they check the standard button themselves, so those
        // changes made in code are not handled a second time.
        if (setupActivity.suppressRadioChange) {
            return;
        }
        // removalMode stays unchanged until the dialog is answered.
        if (checkedId == R.id.radio_custom) {
            AlertDialog.Builder builder = new AlertDialog.Builder(setupActivity);
            builder.setTitle(R.string.custom_mode_title);
            builder.setMessage(R.string.custom_mode_message);
            builder.setPositiveButton(R.string.custom_mode_confirm, new RemovalDialogClickListener(setupActivity, 1));
            builder.setNegativeButton(R.string.custom_mode_decline, new RemovalDialogClickListener(setupActivity, 2));
            RemovalDialogCancelListener cancelListener = new RemovalDialogCancelListener(setupActivity);
            builder.setOnCancelListener(cancelListener);
            builder.show();
            return;
        }
        setupActivity.removalMode = "STANDARD";
        if (setupActivity.isAppListStep()) {
            setupActivity.loadAppList(false);
        }
    }
}
