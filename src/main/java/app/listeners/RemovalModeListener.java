/*
 * Dialog click handler that saves the chosen removal mode. It then either starts debloating in
 * MainActivity or, for CUSTOM mode with no saved package list, sets a pending custom optimization
 * flag and opens SetupActivity at its app list. The mode is read from a shared ObjectRef at click
 * time, so the dialog can change it before the button is pressed.
 */
package app.listeners;

import androidx.preference.PreferenceManager;
import kotlin.jvm.internal.Ref;

import kotlin.jvm.internal.Intrinsics;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.drarolor.antistatic.views.MainActivity;
import com.drarolor.antistatic.views.SetupActivity;

public final class RemovalModeListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final Ref.ObjectRef option;

    public RemovalModeListener(MainActivity mainActivity, Ref.ObjectRef modeHolder) {
        this.activity = mainActivity;
        this.option = modeHolder;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // The which argument is not used; the chosen mode comes only from the ObjectRef's current
        // element.
        String mode = (String) this.option.element;
        MainActivity mainActivity = this.activity;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mainActivity);
        Intrinsics.checkNotNull(sharedPreferences);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString("removal_mode", mode);
        // The mode is saved before the branch, so it is stored on both paths.
        edit.apply();
        // Only whether the set exists matters, so an empty saved set still counts as a list.
        boolean hasCustomList = sharedPreferences.getStringSet("custom_package_list", null) != null;
        // Example: "CUSTOM" with no saved set goes to the app list below. Any other mode, or
        // CUSTOM with a saved set, clears the pending flag and starts the debloat at once.
        if (!Intrinsics.areEqual(mode, "CUSTOM") || hasCustomList) {
            SharedPreferences.Editor edit2 = sharedPreferences.edit();
            edit2.putBoolean("pending_custom_mode_optimization", false);
            edit2.apply();
            mainActivity.startDebloat();
            return;
        }
        // Custom mode without a saved package list: let the user pick apps first
        SharedPreferences.Editor edit3 = sharedPreferences.edit();
        edit3.putBoolean("pending_custom_mode_optimization", true);
        edit3.apply();
        MainActivity mainActivity2 = this.activity;
        Intent intent = new Intent(mainActivity2, SetupActivity.class);
        intent.putExtra("jump_to_app_list", true);
        mainActivity2.startActivity(intent);
    }
}
