/*
 * Drives Wireless Debugging pairing from a foreground notification. START_PAIRING creates the
 * AdbConnection, shows a searching notification, and starts a coroutine that waits for the pairing
 * port. The user then types the code into the notification's inline reply, which returns as a
 * SUBMIT_PAIRING_CODE intent and launches PairingJob with the stored host and port. pairingPort,
 * pairingHost and discoveryJob hold the state shared between these calls, and every update reuses
 * notification id 2001, so it replaces the foreground notification.
 */
package com.drarolor.antistatic.services

import app.adb.AdbConnection
import app.adb.AdbDnsDiscovery
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.RemoteInput
import android.app.Service
import android.content.Intent
import android.net.nsd.NsdManager
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.app.RemoteInput as RemoteInputCompat
import com.drarolor.antistatic.R
import com.drarolor.antistatic.views.SetupActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import pairing.PairingJob
import pairing.PairingPortWaiter

class PairingService : Service() {

    /**
     * SupervisorJob lets one child coroutine, such as a pairing attempt, fail without cancelling
     * the scope and the discovery waiter with it.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    var discoveryJob: Job? = null
    var pairingPort: Int? = null
    var pairingHost: String? = null
    /**
     * Only the START_PAIRING action assigns this, so it stays uninitialized if the service is
     * destroyed before that action arrives.
     */
    lateinit var connectionManager: AdbConnection

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, initialCode: Int, startId: Int): Int {
        when (intent?.action) {
            "com.drarolor.antistatic.START_PAIRING" -> {
                connectionManager = AdbConnection(applicationContext).apply {
                    attempts = Build.VERSION.SDK_INT
                }
                startForeground(2001, buildNotification("Searching for pairing service...", false))
                restartPairingDiscovery()
            }
            "com.drarolor.antistatic.SUBMIT_PAIRING_CODE" -> {
                val results = intent?.let { RemoteInput.getResultsFromIntent(it) }
                // The key "pairing_code" must match the RemoteInput key built in
                // buildNotification, or the code reads as null.
                val code = results?.getCharSequence("pairing_code")?.toString()?.trim()
                // Null, empty or whitespace-only input re-posts the notification with the input
                // field, so the user can try again.
                if (code.isNullOrBlank()) {
                    showNotification("Enter the 6-digit code to pair.", true)
                    return START_NOT_STICKY
                }
                val port = pairingPort
                val host = pairingHost
                // Only the port is required here; host may still be null and is passed to
                // PairingJob as is.
                if (port == null) {
                    showNotification("Pairing service not found yet.", false)
                    restartPairingDiscovery()
                    return START_NOT_STICKY
                }
                scope.launch {
                    // Runs on the IO scope so onStartCommand returns at once; the job receives the
                    // service itself.
                    PairingJob(this@PairingService, host, port, code).run()
                }
            }
        }
        return START_NOT_STICKY
    }

    fun buildNotification(text: String, showInput: Boolean): Notification {
        val launchIntent = Intent(this, SetupActivity::class.java).apply {
            putExtra("jump_to_pairing", true)
            putExtra("pairing_complete", false)
        }
        // The content intent is immutable on Android 12 and later. FLAG_UPDATE_CURRENT refreshes
        // the extras of the existing code-0 activity PendingIntent.
        val pendingIntent = PendingIntent.getActivity(
            this,
            0,
            launchIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or
            (if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) PendingIntent.FLAG_IMMUTABLE else 0)
        )
        
        val builder = NotificationCompat.Builder(this, "antistatic_pairing_channel")
            .setContentTitle("AntiStatic Pairing")
            .setContentText(text)
            .setSmallIcon(R.drawable.ic_stat_logo)
            .setOngoing(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(Notification.CATEGORY_MESSAGE)
            .setContentIntent(pendingIntent)

        if (showInput) {
            val input = RemoteInputCompat.Builder("pairing_code")
                .setLabel(getString(R.string.pairing_code_hint))
                .build()
            val replyIntent = Intent(this, PairingService::class.java).apply {
                this.action = "com.drarolor.antistatic.SUBMIT_PAIRING_CODE"
            }
            // The reply PendingIntent must be mutable on Android 12 and later because the system
            // writes the typed text into it. Earlier versions need no flag, since PendingIntents
            // are mutable by default there.
            val replyPending = PendingIntent.getService(
                this,
                0,
                replyIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or
                    (if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0)
            )
            val action = NotificationCompat.Action.Builder(
                R.drawable.ic_stat_logo,
                getString(R.string.pairing_code_submit),
                replyPending
            )
                .addRemoteInput(input)
                .build()

            builder.addAction(action)
        }

        return builder.build()
    }

    fun showNotification(text: String, showInput: Boolean) {
        val notification = buildNotification(text, showInput)
        val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        manager.notify(2001, notification)
    }

    fun restartPairingDiscovery() {
        AdbDnsDiscovery.pairingPort = null
        val discovery = AdbDnsDiscovery.getInstance(
            applicationContext,
            applicationContext.getSystemService(NSD_SERVICE) as NsdManager
        )
        // Only (re)start browsing when the pairing service type is not already being searched
        if (!discovery.discovering || discovery.serviceType != "_adb-tls-pairing._tcp") {
            discovery.stopDiscovery("_adb-tls-pairing._tcp")
        }
        // Cancels the previous waiter before launching a new one, so a repeated call does not
        // leave two running side by side.
        discoveryJob?.cancel()
        discoveryJob = scope.launch {
            PairingPortWaiter(this@PairingService).awaitPort(this)
        }
    }

    override fun onDestroy() {
        discoveryJob?.cancel()
        // Cancelling the scope also stops any PairingJob coroutines still running.
        scope.cancel()
        try {
            // The catch also absorbs UninitializedPropertyAccessException when START_PAIRING never
            // ran, along with any error thrown by close.
            connectionManager.close()
        } catch (e: Exception) {
        }
        val discovery = AdbDnsDiscovery.getInstance(
            applicationContext,
            applicationContext.getSystemService(NSD_SERVICE) as NsdManager
        )
        if (!discovery.discovering || discovery.serviceType != "_adb-tls-connect._tcp") {
            discovery.stopDiscovery("_adb-tls-connect._tcp")
        }
        super.onDestroy()
    }
}
