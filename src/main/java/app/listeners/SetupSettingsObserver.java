/*
 * Content observer for the setup screen whose action code picks the reaction to a settings change.
 * Action 0 passes every change to SetupActivity.notifyDeveloperOptionsEnabled. Any other action
 * starts the pairing service when the global "adb_wifi_enabled" setting is nonzero.
 */
package app.listeners;

import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

import com.drarolor.antistatic.views.SetupActivity;

public final class SetupSettingsObserver extends ContentObserver {
    public final int action;
    public final SetupActivity activity;

    public SetupSettingsObserver(SetupActivity setupActivity, Handler handler, int i) {
        super(handler);
        this.action = i;
        this.activity = setupActivity;
    }

    @Override
    public final void onChange(boolean z) {
        SetupActivity setupActivity = this.activity;
        switch (this.action) {
            case 0:
                SetupActivity.notifyDeveloperOptionsEnabled(setupActivity);
                return;
            default:
                // A missing setting reads as the default 0, so nothing starts.
                if (Settings.Global.getInt(setupActivity.getContentResolver(), "adb_wifi_enabled", 0) != 0) {
                    // Passes false here, whereas the next-button path in SetupClickListener passes
                    // true.
                    setupActivity.startPairingService(false);
                    return;
                }
                return;
        }
    }
}
