/*
 * Handles a dialog button by hiding the error view, showing the network status layout, and testing
 * whether the active network has a Wi-Fi, cellular or Ethernet transport. With no such network it
 * reopens the error dialog through showErrorDialog. Otherwise it hands the preferences and target
 * SDK value on to checkNetworkAndProceed.
 */
package app.listeners

import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.view.View
import com.drarolor.antistatic.views.MainActivity

class NetworkCheckClickListener(private val ctx: MainActivity, private val pref: SharedPreferences, private val targetSDKVersion: Int) : DialogInterface.OnClickListener {

    /**
     * Neither the dialog nor the button index is read, so the same check runs for any button this
     * listener is attached to.
     */
    override fun onClick(di: DialogInterface?, i: Int) {
        ctx.binding.errorView.visibility = View.GONE
        // The status layout is shown before the check, so it stays visible while either follow-up
        // method runs.
        ctx.binding.networkStatus.statusLayout.visibility = View.VISIBLE
        // Check if any network is available
        val networkInfo = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // Get the currently active network
        val network: Network? = networkInfo.activeNetwork

        // Check if the network is connected
        val capabilities = if (network != null) networkInfo.getNetworkCapabilities(network) else null
        // Connected means the active network's capabilities report one of these three transports;
        // a missing active network or null capabilities gives false.
        val isConnected = if (capabilities != null) {
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
        } else false
        if (!isConnected) {
            ctx.showErrorDialog(pref, targetSDKVersion)
        } else {
            ctx.checkNetworkAndProceed(pref, targetSDKVersion)
        }
    }

}
