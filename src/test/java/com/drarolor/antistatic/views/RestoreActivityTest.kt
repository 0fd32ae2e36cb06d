/*
 * Exercises the restore screen: removed apps listed by tab, a system app restored over ADB, a user
 * app sent to its store page, failures reported, and the empty state. optimised() pairs a device,
 * starts discovery, announces the port, runs the debloat service once and waits for completion
 * notice 1002, so history exists before the screen opens. rows() waits until the list has laid out
 * one child per item and maps them to AppViewHolder, and names() reads their labels. Tests that
 * set history by hand save it before opening the screen.
 */
package com.drarolor.antistatic.views

import android.app.NotificationManager
import android.content.Intent
import android.net.nsd.NsdManager
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.adb.AdbDebloatServer
import app.adb.AdbDnsDiscovery
import app.adb.RestorationHistory
import app.ui.restore.AppViewHolder
import com.drarolor.antistatic.Hosts
import com.drarolor.antistatic.R
import com.drarolor.antistatic.models.ActionType
import com.drarolor.antistatic.models.RestorationRecord
import com.drarolor.antistatic.services.DebloatService
import com.google.android.material.tabs.TabLayout
import device.AdbDevice
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RestoreActivityTest {
    private val application get() = shadowOf(Hosts.context as android.app.Application)

    @Before
    fun hosts() = Hosts.start()

    /** A phone that one optimisation run has already gone over. */
    private fun optimised(): AdbDevice {
        // After one run the history is expected to hold the system app manager and the user
        // package com.facebook.system, but not com.example.mine.
        val device = Hosts.device("com.facebook.appmanager system", "com.facebook.system user", "com.example.mine user")
        Hosts.pair(device)
        // Discovery is started before the port is announced.
        AdbDnsDiscovery.getInstance(Hosts.context, Hosts.context.getSystemService(NsdManager::class.java)!!)
            .startDiscovery("_adb-tls-connect._tcp")
        Hosts.announce("_adb-tls-connect._tcp", device.connectPort())
        // The service is built and started directly, since Robolectric does not run started
        // services by itself.
        Robolectric.buildService(DebloatService::class.java, Intent("com.drarolor.antistatic.START_DEBLOAT")).create().startCommand(0, 1)
        val notices = shadowOf(Hosts.context.getSystemService(NotificationManager::class.java))
        Hosts.await { notices.getNotification(1002) != null }
        return device
    }

    private fun RestoreActivity.rows(): List<AppViewHolder> {
        val list = findViewById<RecyclerView>(R.id.app_recycler_view)
        // Waits until every adapter item has a laid-out child, so child indexes line up with
        // items.
        Hosts.await { list.adapter!!.itemCount == list.childCount }
        return (0 until list.childCount).map { list.getChildViewHolder(list.getChildAt(it)) as AppViewHolder }
    }

    private fun RestoreActivity.names() = rows().map { it.nameView.text.toString() }

    @Test
    fun theHistoryOfARunIsListedByTab() {
        optimised()
        val screen = Hosts.open(RestoreActivity::class.java).get()
        val tabs = screen.findViewById<TabLayout>(R.id.tab_layout)
        // Compared as a set because the first tab's order is not asserted.
        assertEquals(setOf("Facebook App Manager", "Com Facebook System"), screen.names().toSet())
        // Tab 1 lists only system apps and tab 2 only user apps.
        tabs.getTabAt(1)!!.select()
        Hosts.await { screen.names() == listOf("Facebook App Manager") }
        assertEquals("System", screen.rows().single().typeView.text)
        tabs.getTabAt(2)!!.select()
        Hosts.await { screen.names() == listOf("Com Facebook System") }

        // A user app is reinstalled from its store page.
        Hosts.click(screen.rows().single().actionButton)
        val store = application.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("https://play.google.com/store/apps/details?id=com.facebook.system", store.dataString)
    }

    @Test
    fun restoringASystemAppPutsItBackOnThePhone() {
        val device = optimised()
        val screen = Hosts.open(RestoreActivity::class.java).get()
        // Chooses the system row, which is restored on the device itself.
        val row = screen.rows().first { it.typeView.text == "System" }
        Hosts.click(row.actionButton)
        Hosts.await { ShadowToast.getTextOfLatestToast() == "Facebook App Manager was restored." }
        // The device's package line must show the app installed and enabled again.
        assertTrue(device.packages().contains("com.facebook.appmanager system installed enabled"))
        // A restored app leaves the history, so only the user app's record remains.
        assertEquals(
            listOf("com.facebook.system"),
            (RestorationHistory.loadHistory(Hosts.context) as List<RestorationRecord>).map { it.packageName }
        )
    }

    @Test
    fun aRestoreThePhoneRefusesOrCannotReachIsReported() {
        val record = RestorationRecord("com.gone.app", ActionType.UNINSTALL, 1L, "", "Gone", true)
        RestorationHistory.saveHistory(Hosts.context, arrayListOf(record))
        val screen = Hosts.open(RestoreActivity::class.java).get()
        // With no device paired yet, the restore is expected to fail with a disconnected-shell
        // message.
        Hosts.click(screen.rows().single().actionButton)
        Hosts.await { ShadowToast.getTextOfLatestToast()?.startsWith("ADB shell disconnected") == true }

        optimised()
        // optimised() writes its own history, so the hand-made record is saved again, and the
        // device never had this package.
        RestorationHistory.saveHistory(Hosts.context, arrayListOf(record))
        val again = Hosts.open(RestoreActivity::class.java).get()
        Hosts.click(again.rows().single().actionButton)
        Hosts.await { ShadowToast.getTextOfLatestToast() == "Gone could not be restored." }
        // After a refused restore the row's button shows Failed.
        assertEquals("Failed", again.rows().single().actionButton.text)
    }

    @Test
    fun anEmptyHistoryShowsTheEmptyState() {
        // Nothing is saved, so the empty state shows and the tabs are hidden.
        val screen = Hosts.open(RestoreActivity::class.java).get()
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.empty_state_layout).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.tab_layout).visibility)
    }
}
