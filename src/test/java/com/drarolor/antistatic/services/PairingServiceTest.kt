/*
 * Runs PairingService the way setup does. Connect-type discovery is already running when the
 * start-pairing action arrives. The test waits until discovery has switched to the pairing type,
 * announces the device's pairing port, and waits for notification 2001 to offer its single action.
 * The code goes back as a RemoteInput reply on the submit action, and the tests check the paired
 * preference, the broadcasts, and notifications 2001 and 2002. The last test calls the discovery
 * listener's failure callbacks directly.
 */
package com.drarolor.antistatic.services

import android.app.NotificationManager
import android.app.RemoteInput
import android.content.Intent
import android.net.nsd.NsdManager
import android.os.Bundle
import androidx.preference.PreferenceManager
import app.adb.AdbDnsDiscovery
import com.drarolor.antistatic.Hosts
import com.drarolor.antistatic.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

@RunWith(RobolectricTestRunner::class)
class PairingServiceTest {
    private val notifications = shadowOf(Hosts.context.getSystemService(NotificationManager::class.java))
    /**
     * As a getter, each read lists the broadcast actions sent up to that moment.
     */
    private val broadcasts get() = shadowOf(Hosts.context as android.app.Application).broadcastIntents.map { it.action }
    /**
     * Reads the flag under the key named by R.string.pref_is_paired in default preferences, and
     * gives false while it is absent.
     */
    private val paired get() = PreferenceManager.getDefaultSharedPreferences(Hosts.context)
        .getBoolean(Hosts.context.getString(R.string.pref_is_paired), false)

    @Before
    fun hosts() = Hosts.start()

    /** Setup starts pairing while the connect service is browsed; the device offers its pairing service. */
    private fun startPairing(): ServiceController<PairingService> {
        val device = Hosts.device()
        AdbDnsDiscovery.getInstance(Hosts.context, Hosts.context.getSystemService(NsdManager::class.java)!!)
            .startDiscovery("_adb-tls-connect._tcp")
        val service = Robolectric.buildService(PairingService::class.java, Intent("com.drarolor.antistatic.START_PAIRING")).create()
        service.startCommand(0, 1)
        // Announcing before this point would reach no listener, since Hosts.announce calls only
        // listeners already registered for the pairing type.
        Hosts.await { AdbDnsDiscovery.instance!!.serviceType == "_adb-tls-pairing._tcp" && AdbDnsDiscovery.instance!!.discovering }
        Hosts.announce("_adb-tls-pairing._tcp", device.pairingPort())
        // One action on notification 2001 marks the service as ready to accept a code.
        Hosts.await { notifications.getNotification(2001)?.actions?.size == 1 }
        return service
    }

    /** The user types the code into the notification's reply field. */
    private fun submit(service: ServiceController<PairingService>, code: String) {
        val reply = Intent("com.drarolor.antistatic.SUBMIT_PAIRING_CODE")
        // Attaches the typed text under "pairing_code" in the form the platform uses for
        // notification replies, so the service reads it as it would a real reply.
        RemoteInput.addResultsToIntent(
            arrayOf(RemoteInput.Builder("pairing_code").build()), reply, Bundle().apply { putCharSequence("pairing_code", code) }
        )
        // withIntent reuses the same service instance with the reply intent, and start id 2
        // follows the first start.
        service.withIntent(reply).startCommand(0, 2)
    }

    @Test
    fun theTypedCodePairsThePhoneAndTellsSetup() {
        val service = startPairing()
        // The code is padded with spaces and still pairs, so the service trims it before use.
        submit(service, " ${Hosts.PAIRING_CODE} ")
        Hosts.await { paired }
        Hosts.await { "com.drarolor.antistatic.PAIRING_SUCCESS" in broadcasts && notifications.getNotification(2002) != null }
        assertEquals("Pairing complete", shadowOf(notifications.getNotification(2002)).contentTitle)
    }

    @Test
    fun aRefusedCodeLeavesThePhoneUnpaired() {
        val service = startPairing()
        submit(service, "000000")
        Hosts.await { "com.drarolor.antistatic.PAIRING_FAILED" in broadcasts }
        assertFalse(paired)
        // After a refusal, notification 2001 shows the failure text and keeps its action, so
        // another code can be typed.
        assertEquals("Pairing failed. Try again.", shadowOf(notifications.getNotification(2001)).contentText)
        assertTrue(notifications.getNotification(2001).actions.isNotEmpty())
    }

    @Test
    fun aFailedDiscoveryStartOrStopBrowsesThePendingType() {
        val nsd = Hosts.context.getSystemService(NsdManager::class.java)!!
        val discovery = AdbDnsDiscovery.getInstance(Hosts.context, nsd)
        // The platform drops the listener before it reports either failure.
        discovery.discovering = true
        discovery.pendingServiceType = "_adb-tls-pairing._tcp"
        // A failed start of the connect type registers the same listener for the pending pairing
        // type instead.
        discovery.discoveryListener.onStartDiscoveryFailed("_adb-tls-connect._tcp", NsdManager.FAILURE_INTERNAL_ERROR)
        assertEquals(listOf(discovery.discoveryListener), shadowOf(nsd).getDiscoveryListeners("_adb-tls-pairing._tcp"))

        // Unregisters the listener, so the second half starts with nothing being browsed.
        nsd.stopServiceDiscovery(discovery.discoveryListener)
        discovery.discovering = true
        discovery.pendingServiceType = "_adb-tls-connect._tcp"
        // A failed stop also registers the listener for the pending type, and discovering stays
        // true afterwards.
        discovery.discoveryListener.onStopDiscoveryFailed("_adb-tls-pairing._tcp", NsdManager.FAILURE_INTERNAL_ERROR)
        assertEquals(listOf(discovery.discoveryListener), shadowOf(nsd).getDiscoveryListeners("_adb-tls-connect._tcp"))
        assertTrue(discovery.discovering)
    }
}
