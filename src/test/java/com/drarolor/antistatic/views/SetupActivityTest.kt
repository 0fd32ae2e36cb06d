/*
 * Walks the setup wizard: step titles and button labels as each setting is met, an extra first
 * step for one manufacturer, the pairing broadcast moving on to the app list, finishing in
 * standard mode, and custom mode listing the phone's apps over ADB and saving the choice. Steps
 * are numbered 1 to 5 with pairing at 4 and the app list at 5; the extra first step shifts the app
 * list to 6. Several tests open the wizard with jump_to_pairing to start at step 4.
 */
package com.drarolor.antistatic.views

import android.Manifest
import android.app.NotificationManager
import android.content.Intent
import android.net.nsd.NsdManager
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import app.adb.AdbDnsDiscovery
import com.drarolor.antistatic.Hosts
import com.drarolor.antistatic.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SetupActivityTest {
    /**
     * A getter, so the shadow is taken from Hosts.context at each use after hosts() has run.
     */
    private val application get() = shadowOf(Hosts.context as android.app.Application)
    private val prefs = PreferenceManager.getDefaultSharedPreferences(Hosts.context)

    @Before
    fun hosts() = Hosts.start()

    /**
     * The default intent carries no extras, so the wizard starts at step 1.
     */
    private fun open(intent: Intent = Intent(Hosts.context, SetupActivity::class.java)): ActivityController<SetupActivity> =
        Hosts.open(SetupActivity::class.java, intent)

    private fun SetupActivity.title() = findViewById<TextView>(R.id.setup_title).text.toString()
    private fun SetupActivity.next() = findViewById<Button>(R.id.next_button)

    @Test
    fun stepsAskForTheirSettingsInTurn() {
        val setup = open().get()
        assertEquals("Step 1: Enable Notifications", setup.title())
        assertEquals("Enable Notifications", setup.next().text)
        application.grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // Granting the permission alone does not relabel the button; updateStepUi() is called to
        // re-read the state.
        setup.updateStepUi()
        assertEquals("Next", setup.next().text)

        setup.next().performClick()
        assertEquals("Step 2: Enable Network", setup.title())
        setup.next().performClick()
        assertEquals("Step 3: Enable Developer Options", setup.title())
        assertEquals("Open 'About phone'", setup.next().text)

        // Turning developer options on in Settings brings the user back through a notice.
        // (Android keeps this setting in Global and answers Secure reads of it from there.)
        Settings.Global.putInt(Hosts.context.contentResolver, "development_settings_enabled", 1)
        Settings.Secure.putInt(Hosts.context.contentResolver, "development_settings_enabled", 1)
        // Called directly to post the return notice; notice 2101 is what brings the user back.
        SetupActivity.notifyDeveloperOptionsEnabled(setup)
        val notice = shadowOf(Hosts.context.getSystemService(NotificationManager::class.java)).getNotification(2101)
        assertEquals("Developer options enabled", shadowOf(notice).contentTitle)

        // Re-reads the setting just written, so the next click can leave step 3.
        setup.updateStepUi()
        setup.next().performClick()
        assertEquals("Step 4: Enable Wireless Debugging", setup.title())
        assertEquals(Hosts.context.getString(R.string.open_developer_settings), setup.next().text)
        // Reaching step 4 also starts the pairing service.
        assertEquals("com.drarolor.antistatic.START_PAIRING", application.nextStartedService.action)
    }

    @Test
    fun samsungPhonesStartWithTheAutoBlockerStep() {
        // Set before the activity opens; the extra step becomes step 1 and every later step moves
        // up one, so the app list is step 6.
        ShadowBuild.setManufacturer("samsung")
        val setup = open().get()
        assertEquals("Step 1: Disable Auto Blocker (Samsung)", setup.title())
        assertEquals(6, setup.appListStep)
        setup.next().performClick()
        assertEquals("Step 2: Enable Notifications", setup.title())
    }

    @Test
    fun pairingSuccessMovesTheWizardToTheAppList() {
        val setup = open(Intent(Hosts.context, SetupActivity::class.java).putExtra("jump_to_pairing", true)).get()
        assertEquals(4, setup.currentStep)
        // The paired flag must be stored before the broadcast, which only moves the wizard on once
        // pairing is recorded; setPackage keeps the broadcast inside the app.
        prefs.edit().putBoolean(Hosts.context.getString(R.string.pref_is_paired), true).commit()
        Hosts.context.sendBroadcast(Intent("com.drarolor.antistatic.PAIRING_SUCCESS").setPackage(Hosts.context.packageName))
        Hosts.await { setup.currentStep == 5 }
        assertEquals(Hosts.context.getString(R.string.standard_mode_list_title), setup.findViewById<TextView>(R.id.app_list_title).text)
    }

    @Test
    fun standardModeIsSavedAndSetupOpensTheMainScreen() {
        // Already paired, so one click from step 4 reaches the app list at step 5.
        prefs.edit().putBoolean(Hosts.context.getString(R.string.pref_is_paired), true).commit()
        val setup = open(Intent(Hosts.context, SetupActivity::class.java).putExtra("jump_to_pairing", true)).get()
        setup.next().performClick()
        assertEquals(5, setup.currentStep)
        // Finishing at the app list with the default mode saves STANDARD, marks setup complete and
        // opens the main screen with from_setup set.
        setup.next().performClick()
        assertEquals("STANDARD", prefs.getString("removal_mode", null))
        assertTrue(prefs.getBoolean("setup_complete", false))
        val main = application.nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertTrue(main.getBooleanExtra("from_setup", false))
    }

    @Test
    fun customModeListsThePhonesAppsOverAdbAndSavesTheChoice() {
        // Six packages: three system ones, two user ones, and the app's own package.
        val device = Hosts.device(
            "com.facebook.appmanager system", "com.google.android.videos user", "com.google.android.gms system",
            "com.android.settings system", "com.example.mine user", "com.drarolor.antistatic user"
        )
        Hosts.pair(device)
        prefs.edit().putBoolean(Hosts.context.getString(R.string.pref_is_paired), true).commit()
        AdbDnsDiscovery.getInstance(Hosts.context, Hosts.context.getSystemService(NsdManager::class.java)!!)
            .startDiscovery("_adb-tls-connect._tcp")
        Hosts.announce("_adb-tls-connect._tcp", device.connectPort())
        val setup = open(Intent(Hosts.context, SetupActivity::class.java).putExtra("jump_to_pairing", true)).get()
        setup.next().performClick()

        // Custom asks first; declining keeps Standard.
        setup.findViewById<RadioButton>(R.id.radio_custom).performClick()
        // Declining the confirmation reverts the radio choice to standard.
        Hosts.click((ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE))
        assertEquals("STANDARD", setup.removalMode)
        assertTrue(setup.findViewById<RadioButton>(R.id.radio_standard).isChecked)

        setup.findViewById<RadioButton>(R.id.radio_custom).performClick()
        // Confirming custom loads the app list over ADB; the list view becomes visible once it is
        // filled.
        Hosts.click((ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE))
        Hosts.await { setup.findViewById<RecyclerView>(R.id.app_recycler_view).visibility == View.VISIBLE }

        // Unsafe, protected and the app itself are not offered; the rest go by label, and with no
        // saved list all are chosen.
        assertEquals(
            listOf("Com Example Mine", "Com Google Android Videos", "Facebook App Manager"),
            setup.packageList.map { it.name }
        )
        // The selection holds every listed package name.
        assertEquals(setup.packageList.map { it.packageName }.toSet(), setup.selectedPackages)
        // Categories line up with the names above, one per app in the same order.
        assertEquals(listOf("LikelySafe", "Custom", "Recommended"), setup.packageList.map { it.category })

        setup.findViewById<Button>(R.id.deselect_all_button).performClick()
        assertTrue(setup.selectedPackages.isEmpty())
        setup.findViewById<Button>(R.id.select_all_button).performClick()
        // Removed straight from the selection set, leaving two of the three apps chosen.
        setup.selectedPackages.remove("com.example.mine")
        setup.next().performClick()

        assertEquals("CUSTOM", prefs.getString("removal_mode", null))
        // Chosen apps are saved as the custom list, and the unchosen one goes to the preservation
        // list.
        assertEquals(setOf("com.facebook.appmanager", "com.google.android.videos"), prefs.getStringSet("custom_package_list", null))
        assertEquals(setOf("com.example.mine"), prefs.getStringSet("preservation_list", null))
        assertEquals(MainActivity::class.java.name, application.nextStartedActivity.component!!.className)
    }
}
