package pairing

import app.adb.AdbDnsDiscovery
import com.drarolor.antistatic.services.PairingService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

class PairingPortWaiter(
    private val service: PairingService
) {
    // Coroutine-based wait for a discovered pairing port
    suspend fun awaitPort(scope: CoroutineScope) {
        // Busy-wait with small delay; exits when scope is cancelled or port is found
        while (scope.isActive) {
            // pairingPort is shared state filled by discovery. Poll every 300 ms until it is
            // non-null or the scope is cancelled.
            val port = AdbDnsDiscovery.pairingPort
            if (port != null) {
                service.pairingPort = port
                // resolvedHost may still be null here; it is copied as it is.
                service.pairingHost = AdbDnsDiscovery.resolvedHost
                service.showNotification("Pairing service found! Enter code.", true)
                break
            }
            delay(300L)
        }
    }
}
