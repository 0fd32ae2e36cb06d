/*
 * Connects three callback types to MainActivity: a notification-permission result, window inset
 * changes, and a failed Google Play services task. A granted permission sends a test notification,
 * while a refusal shows a long Snackbar on the root view. Insets become margins on the view they
 * are dispatched to and a height on the status-bar spacer. A failure is logged and turned into a
 * connection-required dialog that carries the exception message.
 */
package app.listeners

import androidx.activity.result.ActivityResultCallback
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.drarolor.antistatic.views.MainActivity
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.material.snackbar.Snackbar

class MainActivityCallbacks(private val activity: MainActivity) : ActivityResultCallback<Boolean>, OnFailureListener,
    OnApplyWindowInsetsListener {

    override fun onActivityResult(permission: Boolean) {
        if (permission) {
            activity.sendTestNotification()
        } else {
            Snackbar.make(
                activity.binding.root,
                "Permission denied to show notifications.",
                Snackbar.LENGTH_LONG
            ).show()
        }
    }

    override fun onApplyWindowInsets(v: View, windowInsets: WindowInsetsCompat):
            WindowInsetsCompat {
        // The margins use this combined mask, while the spacer below uses the separate mask read
        // on the next line, so the two are sized independently.
        val insets = windowInsets.getInsets(519)

        // Get status bar insets
        val statusBarInsets = windowInsets.getInsets(1)
        windowInsets.getInsets(1)
        // Update margins so the content does not overlap the system insets.
        (v.layoutParams as ViewGroup.MarginLayoutParams).apply {
            leftMargin = insets.left
            bottomMargin = insets.bottom
            rightMargin = insets.right
            topMargin = insets.top
            // Reassigning layoutParams makes the view request a new layout; changing the fields of
            // the existing object alone would not.
            v.layoutParams = this
        }
        // Apply the correct top inset ONLY to our dedicated spacer view.
        activity.binding.statusBarSpacer.layoutParams.apply {
            height = statusBarInsets.top
            activity.binding.statusBarSpacer.layoutParams = this
        }

        // Returning CONSUMED keeps these insets from being passed on to the view's children, so
        // they are applied only here.
        return WindowInsetsCompat.CONSUMED
    }

    override fun onFailure(e: Exception) {
        Log.e("AntiStatic", "Anonymous auth failed: ${e.message}", e)
        // If the exception has no message, the template prints "null" in both the log and the
        // dialog text.
        val errorMsg = "Unable to connect: ${e.message}"
        activity.showConnectionRequiredDialog(errorMsg)
    }
}
