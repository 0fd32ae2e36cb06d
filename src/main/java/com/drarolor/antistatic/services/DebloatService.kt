/*
 * Runs DebloatTask as a foreground service so the work can continue after the user leaves the app,
 * and builds the notification that reports how it ended. A START_DEBLOAT intent posts the ongoing
 * notification, takes a timed partial wake lock, and launches the task on an IO coroutine, handing
 * it the service and the lock. showCompletionNotification is a static entry point that takes the
 * service and an optional result. It packs the result into extras for MainActivity's completion
 * screen.
 */
package com.drarolor.antistatic.services

import app.adb.DebloatResult
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.os.PowerManager
import androidx.core.app.NotificationCompat
import com.drarolor.antistatic.R
import com.drarolor.antistatic.views.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tasks.DebloatTask

class DebloatService : Service() {

    val scope = CoroutineScope(Dispatchers.IO)

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, initialCode: Int, startId: Int): Int {
        // A null intent or any other action starts nothing and falls through to the return.
        if (intent?.action == "com.drarolor.antistatic.START_DEBLOAT") {
            val notificationIntent = Intent(this, MainActivity::class.java)
            val pendingIntent = PendingIntent.getActivity(
                this, 0, notificationIntent,
                PendingIntent.FLAG_IMMUTABLE
            )

            val notification = NotificationCompat.Builder(this, "antistatic_channel")
                .setContentTitle("AntiStatic Optimization")
                .setContentText("Optimization started...")
                .setSmallIcon(R.drawable.ic_stat_logo)
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .build()

            // Id 1001 differs from the completion notice's 1002, so the ongoing and finished
            // notifications are posted separately.
            startForeground(1001, notification)

            val powerManager = getSystemService(POWER_SERVICE) as PowerManager
            val wakeLock = powerManager.newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK,
                "AntiStatic:Debloat"
            )
            // The timeout is 20 × 60 × 1000 = 1,200,000 ms, so the CPU lock lapses on its own
            // after 20 minutes even if it is never released.
            wakeLock.acquire(20 * 60 * 1000L)

            scope.launch {
                DebloatTask.run(this@DebloatService, wakeLock)
            }
        }
        // With START_NOT_STICKY, the system does not recreate the service if the process is killed
        // mid-run.
        return Service.START_NOT_STICKY
    }

    companion object {
        fun showCompletionNotification(
            service: DebloatService,
            success: Boolean,
            result: DebloatResult?
        ) {
            val launchIntent = Intent(service, MainActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                putExtra("open_completion_screen", true)
                putExtra("completion_success", success)
                // When result is null, the status and reason fall back on success alone; for
                // example, success=false gives "FAILED" and "init_failed".
                putExtra("completion_status", result?.status?.name ?: if (success) "SUCCESS" else "FAILED")
                putExtra("completion_reason", result?.reason ?: if (success) "completed" else "init_failed")
                putExtra("apps_removed", result?.appsRemoved ?: 0)
                putExtra("apps_disabled", result?.appsDisabled ?: 0)
                // The estimates count only removed apps, not disabled ones: 4 removed gives 4 × 5
                // = 20 minutes here and 4 × 50 = 200 MB below.
                val estimatedBatteryMinutes = (result?.appsRemoved ?: 0) * 5
                putExtra("battery_gain_minutes", estimatedBatteryMinutes)
                val estimatedStorageMb = (result?.appsRemoved ?: 0) * 50
                putExtra("storage_freed_mb", estimatedStorageMb)
                // Calculate duration
                val durationSec = if (result != null) {
                    ((System.currentTimeMillis() - result.startTimeMs) / 1000).toInt()
                } else {
                    0
                }
                // Elapsed time runs from result.startTimeMs to now and is truncated to whole
                // seconds, so 95,800 ms gives 95; without a result it is 0.
                putExtra("duration_seconds", durationSec)
            }

            // Request code 1 keeps this PendingIntent apart from the code-0 one used by the
            // ongoing notification. FLAG_UPDATE_CURRENT makes a later completion overwrite the
            // extras of an earlier one instead of keeping stale numbers.
            val pendingIntent = PendingIntent.getActivity(
                service,
                1,
                launchIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            val title = if (success) "Optimization complete" else "Optimization ended"
            val text = if (success) {
                "Your device optimization has finished. Tap to review the results."
            } else {
                "Optimization stopped before finishing. Tap to review details."
            }

            val notification = NotificationCompat.Builder(service, "antistatic_channel")
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(R.drawable.ic_stat_logo)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build()

            val notificationManager =
                service.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.notify(1002, notification)
        }
    }
}
