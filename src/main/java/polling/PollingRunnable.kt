package polling

import com.drarolor.antistatic.views.SetupActivity

/**
 * Checks the developer-options setting every second while setup polls for it, in case the
 * settings observer misses the change.
 */
class PollingRunnable(private val activity: SetupActivity, private val kind: Int) : Runnable {
    override fun run() {
        if (!activity.pollingScheduled || activity.notificationShown) return
        SetupActivity.notifyDeveloperOptionsEnabled(activity)
        if (activity.pollingScheduled) {
            activity.handler.postDelayed(this, 1000L)
        }
    }
}
