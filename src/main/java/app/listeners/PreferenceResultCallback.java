/*
 * Receives a BindingStatus and passes the stored preferences and code back to MainActivity. Mode 1
 * shows the access-denied dialog with the result's activeDeviceLabel, and every other mode
 * continues with checkNetworkAndProceed.
 */
package app.listeners;

import kotlin.jvm.internal.Intrinsics;

import android.content.SharedPreferences;

import app.adb.BindingStatus;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import com.drarolor.antistatic.views.MainActivity;

public final class PreferenceResultCallback implements Function1 {
    public final int mode;
    public final MainActivity activity;
    public final SharedPreferences preferences;
    /**
     * Passed unchanged to whichever MainActivity method the mode selects.
     */
    public final int code;

    public PreferenceResultCallback(MainActivity mainActivity, SharedPreferences sharedPreferences, int code, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
        this.preferences = sharedPreferences;
        this.code = code;
    }

    @Override
    public final Object invoke(Object p) {
        Unit unit = Unit.INSTANCE;
        int i = this.code;
        SharedPreferences sharedPreferences = this.preferences;
        MainActivity mainActivity = this.activity;
        int i2 = this.mode;
        // The cast happens before the switch, so every mode expects a BindingStatus. Each branch
        // then rejects null through the Kotlin null check, even mode 0 and the default, which
        // never read the result.
        BindingStatus it = (BindingStatus) p;
        switch (i2) {
            case 0:
                int i3 = MainActivity.DEFAULT_STATE;
                Intrinsics.checkNotNullParameter(it, "it");
                mainActivity.checkNetworkAndProceed(sharedPreferences, i);
                break;
            case 1:
                int i4 = MainActivity.DEFAULT_STATE;
                Intrinsics.checkNotNullParameter(it, "result");
                mainActivity.showAccessDeniedDialog(it.activeDeviceLabel, sharedPreferences, i);
                break;
            default:
                int i5 = MainActivity.DEFAULT_STATE;
                Intrinsics.checkNotNullParameter(it, "it");
                mainActivity.checkNetworkAndProceed(sharedPreferences, i);
                break;
        }
        return unit;
    }
}
