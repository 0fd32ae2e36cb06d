/*
 * Runs one of two UI actions on MainActivity, chosen by mode. Mode 0 scrolls to the bottom and
 * gives the search field focus with the soft keyboard shown. Any other value swaps the content and
 * status views for the error view and opens a blocking dialog with check and cancel buttons.
 */
package app.listeners

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AlertDialog
import com.drarolor.antistatic.R
import com.drarolor.antistatic.views.MainActivity

class MainActivityTask(
    private val activity: MainActivity,
    private val mode: Int
) : Runnable {

    override fun run() {
        when (mode) {
            0 -> {
                // The scroll is made first so the focus request and keyboard act on the final
                // scroll position.
                activity.binding.scrollView.fullScroll(View.FOCUS_DOWN)
                activity.binding.searchInput.requestFocus()
                val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // SHOW_FORCED asks for the keyboard to stay up until it is hidden explicitly.
                imm.showSoftInput(activity.binding.searchInput, InputMethodManager.SHOW_FORCED)
            }
            else -> {
                activity.binding.networkStatus.statusLayout.visibility = View.GONE
                activity.binding.contentView.visibility = View.GONE
                activity.binding.errorView.visibility = View.VISIBLE

                val dialog = AlertDialog.Builder(activity)
                dialog.setTitle(R.string.main_dialogs_title)
                dialog.setMessage(R.string.main_dialogs_message)
                // The values 6 and 7 select which action DialogActionListener performs for the
                // positive and negative buttons.
                dialog.setPositiveButton(R.string.action_check, DialogActionListener(activity, 6))
                dialog.setNegativeButton(R.string.action_cancel, DialogActionListener(activity, 7))
                // Back presses and outside taps cannot dismiss the dialog, so the user must pick
                // one of the two buttons while the error view stays on screen.
                dialog.setCancelable(false)
                dialog.show()
            }
        }
    }
}
