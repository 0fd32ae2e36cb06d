package pairing

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.nsd.NsdManager
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.preference.PreferenceManager
import app.adb.AdbDnsDiscovery
import com.drarolor.antistatic.R
import com.drarolor.antistatic.services.PairingService
import com.drarolor.antistatic.views.SetupActivity

class PairingJob(
    private val service: PairingService,
    private val host: String?,
    private val port: Int,
    private val pairingCode: String?
) {
    fun run() {
        val logTag = "AntiStatic"
        service.showNotification("Pairing...", false)

        try {
            // This local copy shadows the constructor's host so the value can be replaced while
            // the property stays unchanged.
            var host = host
            if (host == null) {
                val mdns = AdbDnsDiscovery.getInstance(
                    service.applicationContext,
                    service.applicationContext.getSystemService(Context.NSD_SERVICE) as NsdManager
                )
                // Without a Wi-Fi address, the loopback address is used, which points at this same
                // device.
                host = mdns.localIpv4Address() ?: "127.0.0.1"
            }

            Log.d(logTag, "Pairing with host=$host port=$port")
            service.connectionManager.pairDevice(host, port, pairingCode)
        } catch (e: Exception) {
            Log.e(logTag, "Pairing failed", e)
            val intent = Intent("com.drarolor.antistatic.PAIRING_FAILED")
            // setPackage limits the broadcast to receivers in this app.
            intent.setPackage(service.packageName)
            service.sendBroadcast(intent)
            service.showNotification("Pairing failed. Try again.", true)
            return
        }

        // Mark pairing as done
        PreferenceManager.getDefaultSharedPreferences(service)
            .edit()
            .putBoolean(service.getString(R.string.pref_is_paired), true)
            .apply()

        // Sent after pref_is_paired has been set to true; SetupViewModel.needsToPair reads that
        // same key.
        val intent = Intent("com.drarolor.antistatic.PAIRING_SUCCESS").apply {
            setPackage(service.packageName)
        }
        service.sendBroadcast(intent)
        // STOP_FOREGROUND_REMOVE also removes the ongoing notification before the completion
        // notification is posted.
        service.stopForeground(Service.STOP_FOREGROUND_REMOVE)

        val returnIntent = Intent(service, SetupActivity::class.java).apply {
            putExtra("jump_to_pairing", true)
            putExtra("pairing_complete", true)
        }
        // FLAG_IMMUTABLE is required for PendingIntents from Android 12 (S) onward, and
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing matching intent.
        val enterIntent = PendingIntent.getActivity(
            service,
            0,
            returnIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or
                    (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_IMMUTABLE else 0)
        )
        val notification = NotificationCompat.Builder(service, "antistatic_pairing_channel")
            .setContentTitle("Pairing complete")
            .setContentText("Tap to return to AntiStatic and continue optimization.")
            .setSmallIcon(R.drawable.ic_check)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(Notification.CATEGORY_MESSAGE)
            .setContentIntent(enterIntent)
            .build()
        val nm = service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The fixed id 2002 makes a repeated success replace this notification rather than add
        // another.
        nm.notify(2002, notification)
        val launch = Intent(service, SetupActivity::class.java).apply {
            putExtra("jump_to_pairing", true)
            putExtra("pairing_complete", true)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        // Android can refuse an activity launch from the background; the exception is ignored
        // because the notification above still leads back to setup.
        try {
            service.startActivity(launch)
        } catch (_: Exception) {
        }
        // Reached only on the success path, since the failure path returns before this point.
        service.stopSelf()
    }
}
