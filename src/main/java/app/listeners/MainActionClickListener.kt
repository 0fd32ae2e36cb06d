/*
 * Handles a tap according to the mode fixed at construction. Modes 0 and 1 both call startDebloat,
 * mode 2 builds a single-choice dialog over the removal_mode preference, and any other value
 * starts RestoreActivity.
 */
package app.listeners

import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import com.drarolor.antistatic.R
import com.drarolor.antistatic.views.MainActivity
import com.drarolor.antistatic.views.RestoreActivity
import kotlin.jvm.internal.Ref

/**
 * The main screen's buttons. Mode 0 starts the optimisation and mode 1 runs it again; mode 2 opens
 * the removal-mode choice; mode 3 opens the restore history.
 */
class MainActionClickListener(private val activity: MainActivity, private val mode: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (mode) {
            0, 1 -> activity.startDebloat()
            2 -> {
                // When nothing is stored this defaults to STANDARD, so the dialog preselects item
                // 0 unless the saved value is exactly CUSTOM.
                val current = PreferenceManager.getDefaultSharedPreferences(activity).getString("removal_mode", "STANDARD")
                // Both dialog listeners get this same mutable box, which starts out holding the
                // saved mode.
                val holder = Ref.ObjectRef<String>().apply { element = current }
                AlertDialog.Builder(activity)
                    .setTitle(R.string.change_mode_title)
                    .setSingleChoiceItems(R.array.removal_modes, if (current == "CUSTOM") 1 else 0, DialogClickListener(holder, 1))
                    .setPositiveButton(R.string.change_mode_apply, RemovalModeListener(activity, holder))
                    .setNegativeButton(R.string.action_cancel, null)
                    .show()
            }
            else -> activity.startActivity(Intent(activity, RestoreActivity::class.java))
        }
    }
}
