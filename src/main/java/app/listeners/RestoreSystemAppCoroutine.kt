package app.listeners

import android.util.Log
import app.adb.AdbDebloatServer
import app.adb.RestorationHistory
import com.drarolor.antistatic.models.RestorationRecord
import com.drarolor.antistatic.views.RestoreActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The collector is reached only on the main thread: through adbDisconnectCoroutine when no shell
 * is connected, otherwise through restoreResultCoroutine.
 */
suspend fun restoreSystemApp(activity: RestoreActivity, record: RestorationRecord, collector: (Boolean) -> Unit) {

    val appContext = activity.applicationContext
    var adbServer = AdbDebloatServer.getInstance(appContext)

    // With no shell connected, no command runs and the history is left untouched.
    if (!adbServer.isShellConnected()) {
        withContext(Dispatchers.Main) {
            adbDisconnectCoroutine(collector, activity)
        }

        return
    }

    val packageName = record.packageName
    adbServer.log("🔄 Re-enabling system app: ${packageName}")

    // Re-enable the package
    val outPut: List<String> = adbServer.runShellCommand("pm enable ${packageName}")

    // Success is judged only from the command's output text. Any line containing "enabled", in any
    // case, counts.
    val isSuccess: Boolean = outPut.any {
        it.contains("enabled", ignoreCase = true) ||
                it.contains("new state: enabled", ignoreCase = true)
    }
    // History changes only on success, so a failed restore stays listed.
    if (isSuccess) {

        // Remove from history
        val history = RestorationHistory.loadHistory(adbServer.context).toMutableList()
        // This removes every entry with this package name, not just this record.
        history.removeAll {
            it.packageName == packageName
        }
        RestorationHistory.saveHistory(adbServer.context, history)
        Log.d("RestorationManager", "Removed ${packageName} from history")

        adbServer.log("✅ System app restored: ${packageName}")
    } else {
        adbServer.log("❌ Failed to restore system app: ${packageName}")
    }

    withContext(Dispatchers.Main) {
        restoreResultCoroutine(collector, isSuccess, activity, record)
    }
}
