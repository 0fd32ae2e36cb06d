/*
 * Runs DebloatService end to end against an AdbDevice reached on 127.0.0.1. Each test builds a
 * phone whose packages are marked system or user, pairs with it or leaves it unpaired, and lets
 * either mDNS or Settings supply the connect port. It then starts the service with the start
 * action and waits for notification 1002. Results are read from the device's installed packages,
 * RestorationHistory, the extras of the notice's content intent and AdbDebloatServer.instance.
 * Hosts.start in @Before clears the discovery and server singletons, so no test inherits another's
 * connection.
 */
package com.drarolor.antistatic.services

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.net.nsd.NsdManager
import android.provider.Settings
import androidx.preference.PreferenceManager
import app.adb.AdbDebloatServer
import app.adb.AdbDnsDiscovery
import app.adb.RestorationHistory
import com.drarolor.antistatic.Hosts
import com.drarolor.antistatic.models.ActionType
import com.drarolor.antistatic.models.RestorationRecord
import device.AdbDevice
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DebloatServiceTest {
    private val notifications = shadowOf(Hosts.context.getSystemService(NotificationManager::class.java))
    private val prefs = PreferenceManager.getDefaultSharedPreferences(Hosts.context)

    @Before
    fun hosts() = Hosts.start()

    /** A phone with each kind of package that packages.json and the safety policy tell apart. */
    private fun phone(vararg more: String) = Hosts.device(
        "com.facebook.appmanager system", "com.facebook.system user", "com.google.android.videos user",
        "com.google.android.gms system", "com.samsung.android.knox.attestation system", "com.example.mine user", *more
    )

    /** Starts the run as the main screen does, and waits for its completion notice. */
    private fun run(device: AdbDevice, announce: Boolean = true): Notification {
        // Discovery must already be browsing the connect type, because Hosts.announce reaches only
        // listeners registered for that type.
        AdbDnsDiscovery.getInstance(Hosts.context, Hosts.context.getSystemService(NsdManager::class.java)!!)
            .startDiscovery("_adb-tls-connect._tcp")
        if (announce) Hosts.announce("_adb-tls-connect._tcp", device.connectPort())
        // Cancelling any earlier notice makes the wait below end only on this run's notice, so a
        // second run in the same test cannot return the first run's result at once.
        Hosts.context.getSystemService(NotificationManager::class.java)!!.cancel(1002)
        Robolectric.buildService(DebloatService::class.java, Intent("com.drarolor.antistatic.START_DEBLOAT")).create().startCommand(0, 1)
        // The wait idles the main looper between checks, so work that background threads post back
        // to it is carried out.
        Hosts.await(60) { notifications.getNotification(1002) != null }
        return notifications.getNotification(1002)
    }

    /**
     * Keeps the first word of each line of the device's package listing that contains "
     * installed".
     */
    private fun installed(device: AdbDevice) =
        device.packages().lines().filter { it.contains(" installed") }.map { it.substringBefore(' ') }.toSet()

    @Test
    fun standardRunRemovesTheRecommendedPackagesRecordsThemAndReportsTheResult() {
        val device = phone()
        Hosts.pair(device)
        // The earlier history has one record for a package this run removes again, with an old
        // name and isSystemApp true, and one unrelated record. The assertions below show that the
        // run merges new records into this history.
        val earlier = arrayListOf(
            RestorationRecord("com.facebook.appmanager", ActionType.UNINSTALL, 1L, "", "Old name", true),
            RestorationRecord("com.other.app", ActionType.DISABLE, 2L)
        )
        RestorationHistory.saveHistory(Hosts.context, earlier)

        val notice = run(device)

        assertEquals(
            setOf("com.google.android.videos", "com.google.android.gms", "com.samsung.android.knox.attestation", "com.example.mine"),
            installed(device)
        )
        val history = (RestorationHistory.loadHistory(Hosts.context) as List<RestorationRecord>).associateBy { it.packageName }
        // associateBy keeps one record per package, the last in the list. So this checks which
        // packages appear, not how many records each one has.
        assertEquals(setOf("com.other.app", "com.facebook.appmanager", "com.facebook.system"), history.keys)
        // The re-removed package's record now carries this run's name rather than "Old name".
        // isSystemApp follows the device's system or user marking.
        assertEquals("Facebook App Manager", history.getValue("com.facebook.appmanager").appName)
        assertTrue(history.getValue("com.facebook.appmanager").isSystemApp)
        assertFalse(history.getValue("com.facebook.system").isSystemApp)
        val extras = shadowOf(notice.contentIntent).savedIntent.extras!!
        assertEquals("SUCCESS", extras.getString("completion_status"))
        // Two of the six packages left the device, and the notice and lastResult both count them.
        assertEquals(2, extras.getInt("apps_removed"))
        assertEquals(2, AdbDebloatServer.instance!!.lastResult!!.appsRemoved)
        assertTrue(shadowOf(Hosts.context as android.app.Application).broadcastIntents
            .any { it.action == "com.drarolor.antistatic.DEBLOAT_COMPLETE" })

        // The phone leaves the network: the next run fails and reports no removals of its own.
        device.close()
        // Closing the device drops the connection. Waiting until ready turns false means the
        // second run starts on a dropped connection instead of racing the disconnect.
        Hosts.await { AdbDebloatServer.instance!!.ready.value == false }
        assertFalse(AdbDebloatServer.instance!!.shellReady)
        val failed = shadowOf(run(device).contentIntent).savedIntent.extras!!
        assertEquals("FAILED", failed.getString("completion_status"))
        // The failed run reports 0, which shows the count belongs to each run rather than adding
        // up across runs.
        assertEquals(0, failed.getInt("apps_removed"))
    }

    @Test
    fun customRunAddsTheCustomLevelAndChosenAppsAndKeepsThePreservedOnes() {
        // The extra package name contains a semicolon, to show that such a name in the custom list
        // is never removed.
        val device = phone("com.bad;reboot user")
        Hosts.pair(device)
        prefs.edit().putString("removal_mode", "CUSTOM")
            .putStringSet("custom_package_list", setOf("com.example.mine", "com.bad;reboot", "com.not.installed"))
            .putStringSet("preservation_list", setOf("com.facebook.appmanager")).commit()

        run(device)

        // The custom level and the chosen app go; the preserved one, the unsafe and protected
        // ones and the name the shell must never see stay.
        assertEquals(
            setOf("com.facebook.appmanager", "com.google.android.gms", "com.samsung.android.knox.attestation", "com.bad;reboot"),
            installed(device)
        )
        // The stored custom list loses only the entry that is not installed on the device, and
        // keeps the other two.
        assertEquals(setOf("com.example.mine", "com.bad;reboot"), prefs.getStringSet("custom_package_list", null))
    }

    @Test
    fun thePortComesFromSettingsWhenDiscoveryFindsNone() {
        val device = phone()
        Hosts.pair(device)
        // With announce = false no mDNS answer arrives, so adb_wifi_port in Settings.Global is the
        // only port the service can find.
        Settings.Global.putInt(Hosts.context.contentResolver, "adb_wifi_port", device.connectPort())

        val notice = run(device, announce = false)

        assertTrue(shadowOf(notice.contentIntent).savedIntent.getBooleanExtra("completion_success", false))
        assertFalse("com.facebook.appmanager" in installed(device))
    }

    @Test
    fun anUnpairedKeyIsRefusedAndNothingIsRemoved() {
        val device = phone()

        val notice = run(device)

        assertFalse(shadowOf(notice.contentIntent).savedIntent.getBooleanExtra("completion_success", true))
        // All six packages remain, because the device refuses a key that was never paired.
        assertEquals(6, installed(device).size)
        // outputBuffer holds the server's output text, and the refusal shows up there as "Pairing
        // required".
        assertTrue(AdbDebloatServer.instance!!.outputBuffer.readText().contains("Pairing required"))
    }
}
