package com.drarolor.antistatic

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.adb.AdbConnection
import app.adb.AdbDebloatServer
import app.adb.AdbDnsDiscovery
import app.account.UserAccessCache
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import com.google.firebase.provider.FirebaseInitProvider
import device.AdbDevice
import java.net.InetAddress
import java.nio.file.Files
import java.util.Date
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * The hosts the app needs, for tests: Firebase started as Android starts it (by its content
 * provider, which Robolectric does not start), the device stand-in, and mDNS answers delivered
 * through Robolectric's NsdManager.
 */
object Hosts {
    const val PAIRING_CODE = "482915"

    val context: Context get() = RuntimeEnvironment.getApplication()
    private val opened = mutableListOf<ActivityController<*>>()

    /** Creates, starts and resumes the screen, as Android does when it is opened. */
    fun <T : Activity> open(type: Class<T>, intent: Intent = Intent(context, type)): ActivityController<T> =
        Robolectric.buildActivity(type, intent).setup().also { opened += it }

    /** Firebase as the app finds it at start, with nobody signed in and no process state left. */
    fun start() {
        // Screens left open by an earlier test would go on reacting to this one's events.
        opened.forEach { runCatching { it.pause().stop().destroy() } }
        opened.clear()
        // AndroidX keeps the factory of the first application it saw for the process; each test has its own.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "com.drarolor.antistatic.firebaseinitprovider")
        FirebaseAuth.getInstance().signOut()
        UserAccessCache.cacheByUid.clear()
        UserAccessCache.inFlightRequests.clear()
        AdbDebloatServer.instance = null
        AdbDnsDiscovery.instance = null
        AdbDnsDiscovery.adbPort = null
        AdbDnsDiscovery.pairingPort = null
        AdbDnsDiscovery.resolvedHost = null
        AdbDnsDiscovery.lastStartTime = null
        AdbDnsDiscovery.pendingResolves.set(false)
    }

    /** A phone with these packages ("name system" or "name user") and Wireless debugging on. */
    fun device(vararg packages: String): AdbDevice {
        val device = AdbDevice(Files.createTempDirectory("device").toFile(), PAIRING_CODE, *packages)
        Settings.Global.putInt(context.contentResolver, "adb_wifi_enabled", 1)
        return device
    }

    /** Pairs the app's key with the device, as the pairing step does. */
    fun pair(device: AdbDevice) {
        AdbConnection(context).pairDevice("127.0.0.1", device.pairingPort(), PAIRING_CODE)
    }

    /** mDNS finds and resolves the device's service of this type, on this port. */
    fun announce(type: String, port: Int) {
        val nsd = context.getSystemService(NsdManager::class.java)!!
        val found = NsdServiceInfo().apply {
            serviceName = "adb-stand-in"
            serviceType = type
        }
        shadowOf(nsd).getDiscoveryListeners(type)!!.forEach { it.onServiceFound(found) }
        val resolved = NsdServiceInfo().apply {
            serviceName = "adb-stand-in"
            serviceType = type
            host = InetAddress.getByName("127.0.0.1")
            setPort(port)
        }
        shadowOf(nsd).getResolveListeners(found)!!.forEach { it.onServiceResolved(resolved) }
    }

    /** Runs the main looper until the condition holds, for work done on other threads. */
    fun await(seconds: Int = 60, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + seconds * 1000L
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "Timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    /** A tap, and what the main thread does with it. */
    fun click(view: View) {
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/** An account in the Firebase stand-ins, with access until the given time (none when null). */
fun account(email: String?, accessUntil: Long?): String {
    val auth = FirebaseAuth.getInstance()
    val user = (if (email == null) auth.signInAnonymously() else auth.createUserWithEmailAndPassword(email, "secret1")).result.user
    if (accessUntil != null) {
        FirebaseFirestore.getInstance().collection("users").document(user.uid)
            .set(mapOf("accessExpiresAt" to Timestamp(Date(accessUntil))), SetOptions.merge())
    }
    if (email != null) auth.signOut()
    return user.uid
}

const val DAY = 86_400_000L

/** Every text shown in the view tree, for checking what the user reads. */
fun texts(view: View): List<String> = when {
    view.visibility != View.VISIBLE -> emptyList()
    view is TextView -> listOf(view.text.toString())
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}
