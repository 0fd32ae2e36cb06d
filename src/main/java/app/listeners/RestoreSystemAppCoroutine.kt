/*
 * Restores a removed system package through the shared ADB server instance. Without a connected
 * shell, it hands the collector to AdbDisconnectCoroutine on the main thread and stops. Otherwise
 * it runs install-existing followed by pm enable and judges success from the command output. On
 * success it removes the package from the stored restoration history. It logs the outcome and
 * reports it through RestoreResultCoroutine on the main thread.
 */
package app.listeners

import android.util.Log
import app.adb.AdbDebloatServer
import app.adb.RestorationHistory
import com.drarolor.antistatic.models.RestorationRecord
import com.drarolor.antistatic.views.RestoreActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The collector is reached only on the main thread: through AdbDisconnectCoroutine when no shell
 * is connected, otherwise through RestoreResultCoroutine.
 */
suspend fun restoreSystemApp(activity: RestoreActivity, record: RestorationRecord, collector: (Boolean) -> Unit) {

    val appContext = activity.applicationContext
    var adbServer = AdbDebloatServer.getInstance(appContext)

    if (!adbServer.isShellConnected()) {
        withContext(Dispatchers.Main) {
            AdbDisconnectCoroutine(collector, activity, null).invokeSuspend(Unit)
        }

        // Returning here skips the shell command, so nothing is logged and the history is left
        // unchanged.
        return
    }

    val packageName = record.packageName
    adbServer.log("🔄 Re-enabling system app: ${packageName}")

    // Reinstall the package for user 0, which the removal uninstalled it for, then re-enable it
    val outPut: List<String> = adbServer.runShellCommand("cmd package install-existing ${packageName}; pm enable ${packageName}")

    // Success means at least one output line contains "enabled" in any letter case. For example,
    // "Package x new state: enabled" matches, while empty output gives false.
    val isSuccess: Boolean = outPut.any {
        it.contains("enabled", ignoreCase = true) ||
                it.contains("new state: enabled", ignoreCase = true)
    }
    if (isSuccess) {

        // Remove from history
        val history = (RestorationHistory.loadHistory(adbServer.context) as List<RestorationRecord>).toMutableList()
        history.removeAll {
            it.packageName == packageName
        }
        RestorationHistory.saveHistory(adbServer.context, ArrayList(history))
        Log.d("RestorationManager", "Removed ${packageName} from history")

        adbServer.log("✅ System app restored: ${packageName}")
    } else {
        adbServer.log("❌ Failed to restore system app: ${packageName}")
    }

    // The result is sent on the main thread whether or not the command succeeded.
    withContext(Dispatchers.Main) {
        RestoreResultCoroutine(collector, isSuccess, activity, record, null).invokeSuspend(Unit)
    }
}
