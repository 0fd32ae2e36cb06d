/*
 * Registers the three notification channels at process start, before any receiver or service posts
 * to them. Each channel id here is the literal that the other components pass to
 * NotificationCompat.Builder: the status channel for debloat progress and results, the update
 * channel for the boot alert, and the pairing channel for the Wireless Debugging prompts.
 */
package com.drarolor.antistatic

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        // Re-creating an existing channel on every launch does not reset its importance, because
        // Android keeps the user's settings for an existing channel.
        val statusChannel = NotificationChannel(
            "antistatic_channel",
            "AntiStatic Status",
            NotificationManager.IMPORTANCE_DEFAULT
        ).apply {
            description = "Notifications for system updates."
        }

        val updateChannel = NotificationChannel(
            "antistatic_update_channel",
            "AntiStatic Update Alerts",
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            description = "Overlay notifications after system updates."
        }

        val pairingChannel = NotificationChannel(
            "antistatic_pairing_channel",
            "AntiStatic Pairing",
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            description = "Pairing prompts and responses for Wireless Debugging."
        }

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(statusChannel)
        notificationManager.createNotificationChannel(updateChannel)
        notificationManager.createNotificationChannel(pairingChannel)
    }
}
