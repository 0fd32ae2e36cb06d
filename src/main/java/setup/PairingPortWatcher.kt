package setup

import app.adb.AdbDnsDiscovery
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/** Keeps the view model's pairing port in step with what discovery has found. */
class PairingPortWatcher(private val viewModel: SetupViewModel) {
    suspend fun run() {
        while (currentCoroutineContext().isActive) {
            val port = AdbDnsDiscovery.pairingPort
            if (port != viewModel.pairingPortLiveData.value) {
                viewModel.pairingPortLiveData.postValue(port)
            }
            delay(1000L)
        }
    }
}
