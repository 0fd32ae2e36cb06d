package tasks

import android.app.Service
import android.content.Intent
import android.os.PowerManager
import app.adb.AdbDebloatServer
import com.drarolor.antistatic.services.DebloatService

/**
 * The optimisation run behind DebloatService: connects and removes the selected packages, posts
 * the completion notice, tells a running main screen, then lets the service go. A run reports only
 * its own result; one that ends before removing reports none.
 */
object DebloatTask {
    fun run(service: DebloatService, wakeLock: PowerManager.WakeLock) {
        val server = AdbDebloatServer.getInstance(service.applicationContext)
        val earlier = server.lastResult
        val success = try {
            server.initServer(shouldRunDebloat = true)
        } catch (e: Exception) {
            server.log("ERROR: Debloat run stopped: ${e.message}")
            false
        }
        val result = server.lastResult.takeIf { it !== earlier }
        DebloatService.showCompletionNotification(service, success, result)
        service.sendBroadcast(
            Intent("com.drarolor.antistatic.DEBLOAT_COMPLETE")
                .setPackage(service.packageName)
                .putExtra("completion_success", success)
                .putExtra("apps_removed", result?.appsRemoved ?: 0)
        )
        if (wakeLock.isHeld) wakeLock.release()
        service.stopForeground(Service.STOP_FOREGROUND_REMOVE)
        service.stopSelf()
    }
}
