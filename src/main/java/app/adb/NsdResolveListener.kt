package app.adb

import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.util.Log

/**
 * Resolves one service that NsdDiscoveryListener found. A pairing service gives the pairing port;
 * a connect service becomes the best ADB port. Either way its host is the one to reach. When the
 * last found service is resolved or failed, no resolve is pending any more.
 */
class NsdResolveListener(private val discovery: AdbDnsDiscovery) : NsdManager.ResolveListener {

    override fun onServiceResolved(service: NsdServiceInfo) {
        val host = service.host?.hostAddress
        Log.d("DNS", "Resolved: ${service.serviceName} ${service.serviceType} $host:${service.port}")
        if (service.serviceType.contains("_adb-tls-pairing")) {
            AdbDnsDiscovery.pairingPort = service.port
        } else {
            AdbDnsDiscovery.updateBestMatch(service.port, discovery, System.currentTimeMillis(), host)
        }
        AdbDnsDiscovery.resolvedHost = host
        done(service)
    }

    override fun onResolveFailed(service: NsdServiceInfo, errorCode: Int) {
        Log.e("DNS", "Resolve failed: ${service.serviceName} error $errorCode")
        done(service)
    }

    private fun done(service: NsdServiceInfo) {
        discovery.foundServices.removeAll { it.serviceName == service.serviceName }
        if (discovery.foundServices.isEmpty()) {
            AdbDnsDiscovery.pendingResolves.set(false)
        }
    }
}
