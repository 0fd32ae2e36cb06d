/*
 * Drives DNS-SD browsing for ADB services through NsdManager and keeps the results in companion
 * fields (adbPort, pairingPort, resolvedHost, pendingResolves, lastStartTime) that other classes
 * poll. startDiscovery begins a browse with discoveryListener and is guarded by the discovering
 * flag. stopDiscovery stops an active browse, or goes straight to restartDiscovery when none is
 * running; restartDiscovery wipes every stored result before starting again. getInstance hands out
 * one lazily created instance, so the companion fields and that instance's best-match fields
 * describe the same browse. localIpv4Address is a separate helper that reports this device's own
 * IPv4 address while on Wi-Fi.
 */
package app.adb

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.util.Log
import java.net.Inet4Address
import java.net.NetworkInterface
import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean

class AdbDnsDiscovery(
    val context: Context,
    @JvmField
    val nsdManager: NsdManager
) {
    companion object {
        /**
         * Set only by getInstance and null until its first call.
         */
        var instance: AdbDnsDiscovery? = null

        var adbPort: Int? = null

        var pairingPort: Int? = null

        var resolvedHost: String? = null

        @JvmField
        val pendingResolves = AtomicBoolean(false)

        var lastStartTime: Long? = null

        /**
         * Writes the port to the shared adbPort and the time and host to the given instance
         * without comparing them to the previous match, so the last call wins.
         */
        fun updateBestMatch(port: Int, instance: AdbDnsDiscovery, disc: Long?, hostAddress: String?) {
            adbPort = port
            instance.bestMatchTime = disc
            instance.bestMatchHost = hostAddress
            Log.d("DNS", "Updated best match: $adbPort, ${instance.bestMatchHost}, ${instance.bestMatchTime}")
        }

        /** The one discovery of the process; results are shared through the companion anyway. */
        @Synchronized
        fun getInstance(context: Context, nsdManager: NsdManager): AdbDnsDiscovery =
            instance ?: AdbDnsDiscovery(context.applicationContext, nsdManager).also { instance = it }

        /** Browses the current service type afresh, after Wireless debugging was switched on. */
        fun resetDiscovery() {
            instance?.let { it.stopDiscovery(it.serviceType) }
        }
    }

    /**
     * True from startDiscovery until a start or stop failure clears it; startDiscovery returns
     * early while it is set.
     */
    @JvmField
    var discovering = false
    var bestMatchTime: Long? = null
    var bestMatchHost: String? = null
    /**
     * Holds the service type to browse once the running discovery has stopped; set by
     * stopDiscovery.
     */
    @JvmField
    var pendingServiceType: String? = null
    /**
     * Holds the last type passed to startDiscovery, which resetDiscovery restarts with.
     */
    var serviceType = "_adb-tls-connect._tcp"
    @JvmField
    val foundServices: MutableList<NsdServiceInfo> = Collections.synchronizedList(mutableListOf<NsdServiceInfo>())

    // Receives the NSD discovery callbacks for this instance
    val discoveryListener = NsdDiscoveryListener(this)

    /**
     * Returns the first non-loopback IPv4 address across all interfaces, in enumeration order, but
     * only while the active network has Wi-Fi transport. With no active network, no capabilities,
     * no Wi-Fi transport or an exception while enumerating, it returns null.
     */
    fun localIpv4Address(): String? {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = connectivityManager.activeNetwork ?: return null
        val capabilities = connectivityManager.getNetworkCapabilities(activeNetwork) ?: return null

        // Only return a local IP address if connected to Wi-Fi
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            try {
                val interfaces = NetworkInterface.getNetworkInterfaces()
                while (interfaces.hasMoreElements()) {
                    val networkInterface = interfaces.nextElement()
                    val addresses = networkInterface.inetAddresses
                    while (addresses.hasMoreElements()) {
                        val address = addresses.nextElement()
                        // Skip loopback
                        if (!address.isLoopbackAddress && address is Inet4Address) {
                            return address.hostAddress
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return null
    }

    fun stopDiscovery(serviceType: String) {
        if (discovering) {
            // Stored before stopping so that the failure branch below can restart with this type.
            pendingServiceType = serviceType
            try {
                nsdManager.stopServiceDiscovery(discoveryListener)
            } catch (e: Exception) {
                Log.w("DNS", "Failed to stop service discovery", e)
                // A failed stop leaves no browse to wait for, so the flag is cleared and discovery
                // restarts at once with the pending type.
                discovering = false

                pendingServiceType?.let {
                    pendingServiceType = null
                    restartDiscovery(it)
                }
            }
        } else {
            restartDiscovery(serviceType)
        }
    }

    fun startDiscovery(serviceType: String) {
        if (discovering) {
            Log.w("DNS", "Already started")
            return
        }
        // Set before the NSD call so that a second caller returns early instead of registering
        // discoveryListener again; cleared if the call throws.
        discovering = true

        this.serviceType = serviceType
        lastStartTime = System.currentTimeMillis()

        try {
            nsdManager.discoverServices(serviceType, NsdManager.PROTOCOL_DNS_SD, discoveryListener)
        } catch (e: Exception) {
            discovering = false
            Log.e("DNS", "Failed to start service discovery", e)
        }
    }

    fun restartDiscovery(serviceType: String) {
        // Drops every result of the previous browse, so pollers such as PairingPortWaiter read
        // null until the new browse reports again.
        foundServices.clear()
        pendingResolves.set(false)

        bestMatchTime = null
        bestMatchHost = null
        adbPort = null
        pairingPort = null
        resolvedHost = null
        lastStartTime = System.currentTimeMillis()

        Log.d("DNS", "Restarting ADB DNS discovery (${serviceType})")
        startDiscovery(serviceType)
    }
}
