/*
 * Posts a high-priority alert after boot when the stored "last_build_number" preference differs
 * from Build.DISPLAY, which means the device build string has changed since that value was saved.
 * Tapping the alert opens MainActivity.
 */
package com.drarolor.antistatic.receivers

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.preference.PreferenceManager
import com.drarolor.antistatic.R
import com.drarolor.antistatic.views.MainActivity

class BootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != Intent.ACTION_BOOT_COMPLETED) return

        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val lastBuildDisplay = prefs.getString("last_build_number", null)
        // A missing preference reads as null and never equals Build.DISPLAY, so a device with no
        // saved build also gets the alert.
        if (lastBuildDisplay == Build.DISPLAY) return

        val launchIntent = Intent(context, MainActivity::class.java)
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across boots. On
        // Android 12 and later a mutability flag is required, and FLAG_IMMUTABLE supplies it.
        val launchFlags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        val contentIntent = PendingIntent.getActivity(context, 0, launchIntent, launchFlags)

        val notification = NotificationCompat.Builder(context, "antistatic_update_channel")
            .setSmallIcon(R.drawable.ic_update)
            .setContentTitle("System Update Detected")
            .setContentText("Tap to optimize your device for the new update.")
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_SYSTEM)
            .setContentIntent(contentIntent)
            .setAutoCancel(true)
            .build()

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The fixed id 1 means a repeated alert replaces the previous one instead of stacking.
        notificationManager.notify(1, notification)
    }
}
