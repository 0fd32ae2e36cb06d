/*
 * Confirms that the ADB connection works, but only when no pairing is in progress or needed, by
 * retrying connectionClient.initServer up to five times with growing waits. It returns at once
 * while statusLiveData is true or needsToPair returns true. An attempt succeeds only when
 * initServer returns true and the device list is not empty. The outcome is posted to stageLiveData
 * as READY, or as IDLE with debloatComplete set to true.
 */
package setup

import android.util.Log
import app.adb.AdbDnsDiscovery
import kotlinx.coroutines.delay

class ConnectionVerifier(private val viewModel: SetupViewModel) {
    suspend fun run() {
        val client = viewModel.connectionClient
        val pairing = viewModel.statusLiveData
        Log.d("AntiStatic", "verifyConnection: pairing=${pairing.value} needsToPair=${viewModel.needsToPair()} adbPort=${AdbDnsDiscovery.adbPort}")
        if (pairing.value == true || viewModel.needsToPair()) {
            Log.d("AntiStatic", "Pairing in progress; skipping connection verification.")
            return
        }

        val maxAttempts = 5
        var attempt = 1
        var success = false

        while (attempt <= maxAttempts) {
            Log.d("AntiStatic", "Verifying connection attempt $attempt/$maxAttempts")
            val details = "verifyConnection attempt=$attempt adbPort=${AdbDnsDiscovery.adbPort} pendingResolves=${AdbDnsDiscovery.pendingResolves.get()} aliveTime=${AdbDnsDiscovery.lastStartTime}"
            Log.d("AntiStatic", details)
            val result = client.initServer(shouldRunDebloat = false, enableFeatures = false, disableWirelessAfterDebloat = false)
            if (result) {
                val devices = client.getConnectedDevices()
                if (devices.isNotEmpty()) {
                    Log.d("AntiStatic", "Connection verified! Devices: $devices")
                    success = true
                    break
                }
            }

            if (attempt < maxAttempts) {
                // The backoff is linear: waits of 2, 4, 6 and 8 seconds follow attempts 1 to 4,
                // with none after attempt 5, about 20 seconds in all.
                val delay = attempt * 2000L
                Log.d("AntiStatic", "Retrying in ${delay}ms...")
                delay(delay)
            }
            attempt++
        }

        val state = viewModel.stageLiveData
        if (success) {
            state.postValue(ProcessState.READY)
        } else {
            Log.e("AntiStatic", "Failed to verify connection after $maxAttempts attempts")
            state.postValue(ProcessState.IDLE)
            client.debloatComplete.postValue(true)
        }
    }
}
