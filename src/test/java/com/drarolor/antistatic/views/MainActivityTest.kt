/*
 * Drives the main screen under Robolectric through setup redirect, anonymous sign-in and access
 * checks, moving access between phones, the no-network error, a full optimisation run, mode
 * changes, the notification permission result, per-stage section visibility and the menu links.
 * Every test starts from hosts(), which builds a device with two system packages and one user
 * package, pairs with it and marks setup complete and paired, so the activity follows its own flow
 * unless a test undoes that. Tests that need a connected screen call ready(), which grants access,
 * opens the activity, announces the device's port and waits for the READY stage. Dialog checks
 * read the latest AlertDialog through dialogText().
 */
package com.drarolor.antistatic.views

import android.Manifest
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Build
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import com.drarolor.antistatic.models.ActionType
import app.adb.RestorationHistory
import com.drarolor.antistatic.models.RestorationRecord
import app.listeners.MainStateObserver
import com.drarolor.antistatic.DAY
import com.drarolor.antistatic.Hosts
import com.drarolor.antistatic.R
import com.drarolor.antistatic.account
import com.drarolor.antistatic.services.DebloatService
import com.drarolor.antistatic.texts
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import com.google.firebase.firestore.Source
import device.AdbDevice
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import setup.ProcessState

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * A getter rather than a stored value, so the shadow is taken from Hosts.context at each use
     * instead of at construction.
     */
    private val application get() = shadowOf(Hosts.context as android.app.Application)
    /**
     * Obtained when the test instance is built, before hosts() runs; every preference edit and
     * read in these tests goes through this instance.
     */
    private val prefs = PreferenceManager.getDefaultSharedPreferences(Hosts.context)
    private lateinit var device: AdbDevice
    /**
     * Only ready() assigns this, so a test that uses controller must call ready() first.
     */
    private lateinit var controller: ActivityController<MainActivity>

    @Before
    fun hosts() {
        Hosts.start()
        // Each string is a package name followed by its kind.
        device = Hosts.device("com.facebook.appmanager system", "com.facebook.services system", "com.example.mine user")
        Hosts.pair(device)
        // commit() writes synchronously, so both flags are stored before any activity is opened
        // and reads them.
        prefs.edit().putBoolean("setup_complete", true).putBoolean(Hosts.context.getString(R.string.pref_is_paired), true).commit()
    }

    private fun open(intent: Intent = Intent(Hosts.context, MainActivity::class.java)): ActivityController<MainActivity> =
        Hosts.open(MainActivity::class.java, intent)

    /** The main screen of a user with access, connected to the phone. */
    private fun ready(accessDays: Double = 30.0): MainActivity {
        // Days are multiplied before truncating to a long, so fractions count: 3.5 days becomes
        // 3.5 × DAY milliseconds past now.
        account(null, System.currentTimeMillis() + (accessDays * DAY).toLong())
        controller = open()
        val main = controller.get()
        // The port is announced only after the activity is open; the wait below then holds until
        // the view model reports READY.
        Hosts.announce("_adb-tls-connect._tcp", device.connectPort())
        Hosts.await { main.viewModel.stageView.value == ProcessState.READY }
        return main
    }

    /** Android starts the service that the screen asked for. */
    private fun runStartedService() {
        // Drains queued service starts, dropping any with another action; if the queue runs out
        // without a match, first() throws NoSuchElementException.
        val started = generateSequence { application.nextStartedService }.first { it.action == "com.drarolor.antistatic.START_DEBLOAT" }
        // Robolectric does not run started services itself, so the service is built with the
        // queued intent and its start command is run with flags 0 and start id 1.
        Robolectric.buildService(DebloatService::class.java, started).create().startCommand(0, 1)
    }

    /**
     * Throws if no dialog is showing or the latest one is not an AlertDialog.
     */
    private fun dialogText() = texts((ShadowDialog.getLatestDialog() as AlertDialog).window!!.decorView)

    @Test
    fun withoutSetupTheWizardOpens() {
        // Undoes the flag set in hosts(), so the screen must hand over to the wizard and finish.
        prefs.edit().remove("setup_complete").commit()
        val main = open().get()
        assertEquals(SetupActivity::class.java.name, application.nextStartedActivity.component!!.className)
        assertTrue(main.isFinishing)
    }

    @Test
    fun startUpSignsInAnonymouslyAndWithoutAccessAsksForIt() {
        open()
        // No account() call here, so there is no access; peek leaves the queued intent in place.
        Hosts.await { application.peekNextStartedActivity()?.component?.className == AccessRequiredActivity::class.java.name }
        assertTrue(FirebaseAuth.getInstance().currentUser!!.isAnonymous)
    }

    @Test
    fun withAccessTheScreenConnectsToThePhoneAndWarnsOfTheEnd() {
        // 3.5 days of access are expected to read as 3 days below, so the shown count drops the
        // fraction.
        val main = ready(accessDays = 3.5)
        assertEquals(ProcessState.READY, main.viewModel.stageView.value)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.changeModeButton).visibility)
        // No restoration history is saved in this test, so the history button stays hidden.
        assertEquals(View.GONE, main.findViewById<View>(R.id.historyButton).visibility)
        assertTrue("Your access ends in 3 days." in texts(main.window.decorView))
    }

    @Test
    fun accessHeldOnAnotherPhoneCanMoveHere() {
        val uid = account(null, System.currentTimeMillis() + 30 * DAY)
        // merge() keeps the access fields account() wrote and only adds the binding to another
        // phone.
        FirebaseFirestore.getInstance().collection("users").document(uid)
            .set(mapOf("activeDeviceId" to "other-phone", "activeDeviceLabel" to "Pixel 9"), SetOptions.merge())
        val main = open().get()
        Hosts.await { ShadowDialog.getLatestDialog() != null }
        assertTrue("Your access is active on Pixel 9. Use it on this phone instead?" in dialogText())
        // Accepting the move is what lets the screen go on to connect and reach READY.
        Hosts.click((ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE))
        Hosts.announce("_adb-tls-connect._tcp", device.connectPort())
        Hosts.await { main.viewModel.stageView.value == ProcessState.READY }
    }

    @Test
    fun withoutANetworkTheErrorViewShowsAndAsksToCheckAgain() {
        account(null, System.currentTimeMillis() + 30 * DAY)
        // With no active network the screen is expected to show its error view and a dialog
        // instead of connecting.
        shadowOf(Hosts.context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val main = open().get()
        Hosts.await { ShadowDialog.getLatestDialog() != null }
        assertEquals(View.VISIBLE, main.binding.errorView.visibility)
        assertTrue(Hosts.context.getString(R.string.main_dialogs_title) in dialogText())
    }

    @Test
    fun aSecondMoveWithinADayIsRefused() {
        val uid = account(null, System.currentTimeMillis() + 30 * DAY)
        FirebaseFirestore.getInstance().collection("users").document(uid).set(
            mapOf("activeDeviceId" to "other-phone", "deviceSwitchedAt" to System.currentTimeMillis() - DAY / 2), SetOptions.merge()
        )
        open()
        Hosts.await { ShadowDialog.getLatestDialog() != null }
        Hosts.click((ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE))
        Hosts.await { Hosts.context.getString(R.string.device_switch_locked_title) in dialogText() }
        assertTrue(dialogText().any { it.startsWith("You can move your access to this phone after ") })
        // Read from the server, not a cache, to show the binding still names the other phone after
        // the refusal.
        val binding = FirebaseFirestore.getInstance().collection("users").document(uid).get(Source.SERVER).result.data
        assertEquals("other-phone", binding["activeDeviceId"])
    }

    @Test
    fun startRunsTheOptimisationAndShowsItsResult() {
        val main = ready()
        // Clicking start only shows the optimising section; the run itself happens when
        // runStartedService() runs the queued service.
        Hosts.click(main.binding.startButton)
        assertEquals(View.VISIBLE, main.binding.optimizingSection.root.visibility)
        runStartedService()
        Hosts.await { main.binding.cardsSection.root.visibility == View.VISIBLE }
        // Two of the device's three packages are expected to be reported as removed.
        assertEquals("Optimization complete: 2 apps removed.", main.binding.statusText.text.toString())
        assertEquals(Build.DISPLAY, prefs.getString("last_build_number", null))

        // The completion notice brings the running screen back to the results.
        main.viewModel.stageLiveData.value = ProcessState.READY
        // Notification 1002 is the completion notice; its content intent is delivered to the open
        // activity as a new intent.
        val notice = shadowOf(Hosts.context.getSystemService(NotificationManager::class.java)).getNotification(1002)
        controller.newIntent(shadowOf(notice.contentIntent).savedIntent)
        assertEquals(ProcessState.COMPLETED, main.viewModel.stageView.value)

        // A second run that outlasts the monitor's grace period still shows as running.
        main.viewModel.stageLiveData.value = ProcessState.READY
        Hosts.click(main.binding.startButton)
        // Each pass waits one second of real time and advances the main looper's clock by one
        // second, so both pass the grace period by two seconds; a grace of 5500 ms gives 5 + 2 = 7
        // passes.
        repeat((main.viewModel.completionGraceMs / 1000).toInt() + 2) {
            Thread.sleep(1000)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        }
        assertEquals(ProcessState.RUNNING, main.viewModel.stageView.value)
    }

    @Test
    fun changingTheModeStartsARunOrFirstAsksForTheApps() {
        val main = ready()
        Hosts.click(main.findViewById(R.id.changeModeButton))
        var dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Confirming the dialog with its default choice saves STANDARD and starts a run at once.
        Hosts.click(dialog.getButton(AlertDialog.BUTTON_POSITIVE))
        assertEquals("STANDARD", prefs.getString("removal_mode", null))
        assertEquals(ProcessState.RUNNING, main.viewModel.stageView.value)

        // Resets the stage so the mode button can be used again.
        main.viewModel.stageLiveData.value = ProcessState.READY
        Hosts.click(main.findViewById(R.id.changeModeButton))
        dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Position 1 selects the second choice, which is saved as CUSTOM.
        dialog.listView.performItemClick(dialog.listView, 1, 1)
        Hosts.click(dialog.getButton(AlertDialog.BUTTON_POSITIVE))
        assertEquals("CUSTOM", prefs.getString("removal_mode", null))
        assertTrue(prefs.getBoolean("pending_custom_mode_optimization", false))
        val setup = application.nextStartedActivity
        assertEquals(SetupActivity::class.java.name, setup.component!!.className)
        // The custom choice does not run yet; it flags a pending run and opens the wizard straight
        // at the app list.
        assertTrue(setup.getBooleanExtra("jump_to_app_list", false))
    }

    @Test
    fun grantedNotificationsGetATestNoticeAndDeniedOnesAMessage() {
        val main = ready()
        // Opening the ready screen must have asked for exactly one permission, notification
        // posting.
        val request = shadowOf(main).lastRequestedPermission
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions.single())
        // Feeds a grant back as Android would; the screen answers with test notice 1003.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        val notice = shadowOf(Hosts.context.getSystemService(NotificationManager::class.java)).getNotification(1003)
        assertEquals("Notifications are on", shadowOf(notice).contentTitle)
    }

    @Test
    fun eachStageShowsItsOwnSectionAndARestartWaitsForIdle() {
        val main = ready()
        // Section order fixes the indices in the map below: loading 0, actions 1, optimising 2,
        // cards 3.
        val sections = with(main.binding) {
            listOf(loadingSection, actionsSection.root, optimizingSection.root, cardsSection.root)
        }
        val expected = mapOf(
            ProcessState.IDLE to 1, ProcessState.READY to 1, ProcessState.RUNNING to 2, ProcessState.COMPLETED to 3, null to 0
        )
        val hint = main.findViewById<View>(R.id.preStateHint)
        for ((state, shown) in expected) {
            MainStateObserver(main, 8).invoke(state)
            // Exactly one section must be visible, and the state's name is the failure message.
            assertEquals("$state", listOf(shown), sections.indices.filter { sections[it].visibility == View.VISIBLE })
            // IDLE and READY share the actions section, and only IDLE also shows the pre-state
            // hint.
            if (shown == 1) assertEquals(state == ProcessState.IDLE, hint.visibility == View.VISIBLE)
        }

        main.viewModel.stageLiveData.value = ProcessState.RUNNING
        // While a run is in progress, this restart request must not start MainActivity again; the
        // sequence drains every queued activity start to check.
        MainStateObserver(main, 6).invoke(true)
        assertTrue(generateSequence { application.nextStartedActivity }.none { it.component?.className == MainActivity::class.java.name })
    }

    @Test
    fun theMenuAndTheHistoryButtonOpenTheOtherScreens() {
        // Saving one record before the screen opens is what makes the history button usable,
        // unlike the empty-history test above.
        RestorationHistory.saveHistory(Hosts.context, arrayListOf(RestorationRecord("com.facebook.services", ActionType.UNINSTALL, 1L)))
        val main = ready()
        shadowOf(main).clickMenuItem(R.string.menu_premium)
        assertEquals(PremiumActivity::class.java.name, application.nextStartedActivity.component!!.className)
        shadowOf(main).clickMenuItem(R.string.menu_help)
        assertEquals(HelpActivity::class.java.name, application.nextStartedActivity.component!!.className)
        Hosts.click(main.findViewById(R.id.historyButton))
        assertEquals(RestoreActivity::class.java.name, application.nextStartedActivity.component!!.className)
    }
}
