package tasks

import android.app.Service
import android.content.Intent
import android.os.PowerManager
import app.adb.AdbDebloatServer
import com.drarolor.antistatic.services.DebloatService

/**
 * The optimisation run behind DebloatService: connects and removes the selected packages, posts
 * the completion notice, tells a running main screen, then lets the service go.
 */
object DebloatTask {
    fun run(service: DebloatService, wakeLock: PowerManager.WakeLock) {
        val server = AdbDebloatServer.getInstance(service.applicationContext)
        val success = try {
            server.initServer(shouldRunDebloat = true)
        } catch (e: Exception) {
            server.log("ERROR: Debloat run stopped: ${e.message}")
            false
        }
        DebloatService.showCompletionNotification(service, success, server.lastResult)
        service.sendBroadcast(
            Intent("com.drarolor.antistatic.DEBLOAT_COMPLETE")
                .setPackage(service.packageName)
                .putExtra("completion_success", success)
        )
        if (wakeLock.isHeld) wakeLock.release()
        service.stopForeground(Service.STOP_FOREGROUND_REMOVE)
        service.stopSelf()
    }
}
