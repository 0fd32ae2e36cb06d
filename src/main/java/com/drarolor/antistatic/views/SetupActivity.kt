/*
 * Drives a numbered, device-dependent onboarding wizard: updateStepUi rebuilds each step's title,
 * instructions, image and Next-button text from currentStep plus live checks of notification
 * permission, network, developer options and a stored pairing flag. Samsung devices get an extra
 * first step, so every later step number is one higher than elsewhere (pairing 5 vs 4, app list 6
 * vs 5). Lifecycle callbacks register a pairing broadcast receiver, two settings observers and a
 * main-thread polling runnable, and the companion method posts a one-time notification when
 * developer options switch on. The last step picks a removal mode and, in custom mode, loads the
 * app list in a coroutine before finishSetup records completion and opens the main screen.
 */
package com.drarolor.antistatic.views

import app.ui.restore.AppListAdapter
import androidx.appcompat.app.AppCompatActivity
import callbacks.DefaultContinuation
import androidx.core.content.ContextCompat
import app.account.MiuiDetector
import androidx.appcompat.app.AlertDialog
import androidx.core.app.NotificationCompat
import polling.PollingRunnable
import androidx.preference.PreferenceManager
import androidx.activity.result.contract.ActivityResultContracts
import app.model.AppEntry
import app.listeners.AppReceiver
import app.listeners.RemovalDialogClickListener
import app.listeners.RemovalModeCheckedListener
import app.listeners.SetupClickListener
import app.listeners.setupLoad
import app.listeners.SetupSettingsObserver
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioGroup
import android.widget.TextView
import androidx.activity.result.ActivityResultCallback
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drarolor.antistatic.R
import com.drarolor.antistatic.services.PairingService
import com.google.firebase.analytics.FirebaseAnalytics
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class SetupActivity : AppCompatActivity() {

    /**
     * One-based wizard position, saved in onSaveInstanceState and restored in onCreate. Its
     * meaning depends on isSamsung: 3 is the developer-options step elsewhere, but the network
     * step on Samsung.
     */
    @JvmField
    var currentStep = 1
    val pairingReceiver = AppReceiver(this, 1)
    /**
     * Limits the notification permission prompt to one launch per activity instance. It is not
     * saved in the bundle, so a recreated activity may prompt again.
     */
    var permissionRequested = false
    lateinit var setupImage: ImageView
    lateinit var setupTitle: TextView
    lateinit var setupInstructions: TextView
    lateinit var nextButton: Button

    /**
     * Guards against registering pairingReceiver twice; onStart sets it and onStop clears it.
     */
    var receiverRegistered = false
    var devOptionsObserverRegistered = false
    var notificationShown = false
    /**
     * Null until a baseline is taken in onStart or by the first notifyDeveloperOptionsEnabled
     * call. After that it holds the last seen state, so only an off-to-on change triggers the
     * notification.
     */
    var lastDevOptionsEnabled: Boolean? = null
    /**
     * True while pollingRunnable is queued on handler. It is cleared in onDestroy and once the
     * notification has been shown, so onStart does not queue a second copy.
     */
    var pollingScheduled = false

    lateinit var appRecyclerView: RecyclerView
    lateinit var appListTitle: TextView
    @JvmField
    var appListAdapter: AppListAdapter? = null

    val adbWifiObserver = SetupSettingsObserver(this, Handler(Looper.getMainLooper()), 1)

    val handler = Handler(Looper.getMainLooper())
    val devOptionsObserver = SetupSettingsObserver(this, Handler(Looper.getMainLooper()), 0)
    val pollingRunnable = PollingRunnable(this, 1)
    @JvmField
    val selectedPackages = HashSet<String>()
    @JvmField
    val packageList = ArrayList<AppEntry>()

    lateinit var removalModeContainer: LinearLayout
    lateinit var removalModeGroup: RadioGroup
    lateinit var selectAllButton: Button
    lateinit var deselectAllButton: Button
    lateinit var buttonContainer: LinearLayout
    lateinit var loadingSpinner: ProgressBar

    var appLoadJob: Job? = null
    /**
     * Either "STANDARD" or "CUSTOM". It is read from preferences in onCreate, and loadAppList and
     * setLoadingState branch on it.
     */
    @JvmField
    var removalMode = "STANDARD"
    @JvmField
    var suppressRadioChange = false
    var listLoaded = false

    @JvmField
    val isSamsung = Build.MANUFACTURER.equals("samsung", ignoreCase = true)
    /**
     * Evaluated on first access only, which in updateStepUi happens at the non-Samsung
     * developer-options and wireless-debugging steps.
     */
    val isMiui by lazy(MiuiDetector(this) as () -> Boolean)
    @JvmField
    val appListStep = if (isSamsung) 6 else 5

    @JvmField
    val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission(), DefaultContinuation(11) as ActivityResultCallback<Boolean>)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setup)
        supportActionBar?.hide()

        // A restored step takes priority over intent extras. Either jump extra places a fresh
        // activity on the wireless-debugging step (4, or 5 on Samsung).
        if (savedInstanceState != null) {
            currentStep = savedInstanceState.getInt("currentStep", 1)
        } else if (intent.getBooleanExtra("jump_to_app_list", false)) {
            currentStep = if (isSamsung) 5 else 4
        } else if (intent.getBooleanExtra("jump_to_pairing", false)) {
            currentStep = if (isSamsung) 5 else 4
        }

        setupImage = findViewById(R.id.setup_image)
        setupTitle = findViewById(R.id.setup_title)
        setupInstructions = findViewById(R.id.setup_instructions)
        nextButton = findViewById(R.id.next_button)
        loadingSpinner = findViewById(R.id.loading_spinner)
        appListTitle = findViewById(R.id.app_list_title)
        appRecyclerView = findViewById<RecyclerView>(R.id.app_recycler_view).apply {
            layoutManager = LinearLayoutManager(this@SetupActivity)
        }
        removalModeContainer = findViewById(R.id.removal_mode_container)
        removalModeGroup = findViewById(R.id.removal_mode_group)
        buttonContainer = findViewById(R.id.button_container)
        selectAllButton = findViewById(R.id.select_all_button)
        deselectAllButton = findViewById(R.id.deselect_all_button)

        selectAllButton.setOnClickListener(SetupClickListener(this, 0))
        deselectAllButton.setOnClickListener(SetupClickListener(this, 1))

        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        // Writes the default only when the key is absent, so the mode a user chose earlier
        // survives.
        if (!prefs.contains("removal_mode")) {
            prefs.edit().putString("removal_mode", "STANDARD").apply()
        }
        removalMode = prefs.getString("removal_mode", "STANDARD") ?: "STANDARD"
        // Checks the radio button before attaching the listener, so restoring the saved mode does
        // not trigger it.
        removalModeGroup.check(if (removalMode == "CUSTOM") R.id.radio_custom else R.id.radio_standard)
        removalModeGroup.setOnCheckedChangeListener(RemovalModeCheckedListener(this))

        nextButton.setOnClickListener(SetupClickListener(this, 2))
    }

    override fun onDestroy() {
        // The developer-options observer stays registered across onStop and is released only here.
        // That way a change made in Settings while the activity is hidden is still seen.
        if (devOptionsObserverRegistered) {
            contentResolver.unregisterContentObserver(devOptionsObserver)
            devOptionsObserverRegistered = false
        }
        pollingScheduled = false
        // Drops any queued poll so the main-thread handler no longer runs it once the activity is
        // gone.
        handler.removeCallbacks(pollingRunnable)
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so the extra checks here and in onResume read the new extras.
        setIntent(intent)
        if (intent.getBooleanExtra("jump_to_pairing", false)) {
            currentStep = if (isSamsung) 5 else 4
        }
        updateStepUi()
        // Advances only when three things hold: the intent says pairing is complete, the stored
        // pref agrees, and the user is still on the pairing step. Example: pairing_complete
        // arriving at step 2 changes nothing.
        if (this.intent.getBooleanExtra("pairing_complete", false) && isPairingComplete() && currentStep == (if (isSamsung) 5 else 4)) {
            onPairingComplete()
        }
    }

    override fun onResume() {
        super.onResume()
        updateStepUi()
        // Repeats the onNewIntent check because a resumed activity may have been relaunched by an
        // intent carrying pairing_complete.
        if (intent.getBooleanExtra("pairing_complete", false) && isPairingComplete() && currentStep == (if (isSamsung) 5 else 4)) {
            onPairingComplete()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("currentStep", currentStep)
    }

    override fun onStart() {
        super.onStart()
        if (!receiverRegistered) {
            val intentFilter = IntentFilter("com.drarolor.antistatic.PAIRING_SUCCESS")
            // Not exported, so only broadcasts from inside this app reach the receiver.
            ContextCompat.registerReceiver(this, pairingReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED)
            receiverRegistered = true
        }
        // Registered on every start without a flag. This pairs with the unconditional unregister
        // in onStop.
        contentResolver.registerContentObserver(Settings.Global.getUriFor("adb_wifi_enabled"), false, adbWifiObserver)
        if (!devOptionsObserverRegistered) {
            contentResolver.registerContentObserver(
                Settings.Global.getUriFor("development_settings_enabled"), false, devOptionsObserver
            )
            devOptionsObserverRegistered = true
        }
        if (!notificationShown && !pollingScheduled) {
            pollingScheduled = true
            // Keeps an existing baseline, so returning to the activity does not reset what
            // notifyDeveloperOptionsEnabled compares against.
            lastDevOptionsEnabled = lastDevOptionsEnabled ?: isDevOptionsEnabled()
            // Polling is not stopped in onStop, so it keeps running while the user is in Settings.
            // It ends only in onDestroy or after the notification is posted.
            handler.post(pollingRunnable)
        }
    }

    override fun onStop() {
        if (receiverRegistered) {
            unregisterReceiver(pairingReceiver)
            receiverRegistered = false
        }
        contentResolver.unregisterContentObserver(adbWifiObserver)
        super.onStop()
    }

    /**
     * Mirrors appListStep: step 6 on Samsung, 5 elsewhere.
     */
    fun isAppListStep(): Boolean = currentStep == (if (isSamsung) 6 else 5)

    fun onPairingComplete() {
        currentStep = if (isSamsung) 6 else 5
        
        // Removing the extra keeps a stale pairing_complete flag from advancing the flow again on
        // a later resume.
        this.intent.removeExtra("pairing_complete")
        
        updateStepUi()
    }

    fun updateStepUi() {
        val permissionStep = if (isSamsung) 2 else 1
        // POST_NOTIFICATIONS is a runtime permission only from API 33. permissionRequested is set
        // even when the permission is already granted, so the check is not repeated.
        if (currentStep == permissionStep && !permissionRequested && Build.VERSION.SDK_INT >= 33) {
            if (!hasNotificationPermission()) {
                permissionLauncher.launch("android.permission.POST_NOTIFICATIONS")
            }
            permissionRequested = true
        }
        // Reattached on every refresh, so the click handler always belongs to the current step.
        nextButton.setOnClickListener(SetupClickListener(this, 2))
        if (currentStep == (if (isSamsung) 6 else 5)) {
            setAppListVisible(true)
            removalModeGroup.check(if (removalMode == "CUSTOM") R.id.radio_custom else R.id.radio_standard)
            // Passes false, so an already loaded custom list is kept instead of being fetched
            // again.
            loadAppList(false)
        } else {
            // Leaving the app-list step cancels any running load and clears the spinner before the
            // step views are shown again.
            appLoadJob?.cancel(null)
            setLoadingState(false)
            setAppListVisible(false)
            when (currentStep) {
                1 -> {
                    if (isSamsung) {
                        setupTitle.text = "Step 1: Disable Auto Blocker (Samsung)"
                        setupInstructions.text = "Samsung devices have a feature called 'Auto Blocker' that may interfere with this app. Please check if it's enabled.\n\nGo to 'Settings > Security and privacy > Auto Blocker'. If it is 'On', please turn it 'Off'.\n\nClick 'Next' when you have confirmed it is disabled."
                        setupImage.setImageResource(R.drawable.setup_developer_options)
                        nextButton.text = "Next"
                    } else {
                        setupTitle.text = "Step 1: Enable Notifications"
                        setupInstructions.text = "This app needs notification permissions to run its service. Please grant permission to continue."
                        setupImage.setImageResource(R.drawable.setup_notifications)
                        nextButton.text = if (hasNotificationPermission()) "Next" else "Enable Notifications"
                    }
                }
                2 -> {
                    if (isSamsung) {
                        setupTitle.text = "Step 2: Enable Notifications"
                        setupInstructions.text = "This app needs notification permissions to run its service. Please grant permission to continue."
                        setupImage.setImageResource(R.drawable.setup_notifications)
                        nextButton.text = if (hasNotificationPermission()) "Next" else "Enable Notifications"
                    } else {
                        setupTitle.text = "Step 2: Enable Network"
                        setupInstructions.text = "This app requires Wireless Debugging, which needs an active network connection. Please connect to Wi-Fi or mobile data."
                        setupImage.setImageResource(R.drawable.setup_network)
                        nextButton.text = if (isNetworkConnected()) "Next" else "Open Network Settings"
                    }
                }
                3 -> {
                    if (isSamsung) {
                        setupTitle.text = "Step 3: Enable Network"
                        setupInstructions.text = "This app requires Wireless Debugging, which needs an active network connection. Please connect to Wi-Fi or mobile data."
                        setupImage.setImageResource(R.drawable.setup_network)
                        nextButton.text = if (isNetworkConnected()) "Next" else "Open Network Settings"
                    } else {
                        if (isMiui) {
                            setupTitle.text = "Step 3: Enable Developer Options (MIUI)"
                            setupInstructions.text = "You need to unlock Developer Options to find the 'Wireless Debugging' toggle.\n\nIn the Settings app, go to 'Settings > About Phone'. Tap 'MIUI Version' 7 times and accept the notice about developer options."
                        } else {
                            setupTitle.text = "Step 3: Enable Developer Options"
                            setupInstructions.text = "You need to unlock Developer Options to find the 'Wireless Debugging' toggle.\n\nIn the Settings app, go to 'Settings > About phone'. Scroll to the bottom and tap 'Build number' 7 times."
                        }
                        setupImage.setImageResource(R.drawable.setup_developer_options)
                        nextButton.text = if (isDevOptionsEnabled()) "Next" else "Open 'About phone'"
                    }
                }
                4 -> {
                    if (isSamsung) {
                        setupTitle.text = "Step 4: Enable Developer Options (Samsung)"
                        setupInstructions.text = "You need to unlock Developer Options.\n\nIn the Settings app:\n1. Go to 'Settings > About phone > Software information'.\n2. Tap 'Build number' 7 times.\n3. Go back to the main Settings page. 'Developer options' will be at the bottom."
                        setupImage.setImageResource(R.drawable.setup_developer_options)
                        nextButton.text = if (isDevOptionsEnabled()) "Next" else "Open 'About phone'"
                    } else {
                        setupTitle.text = if (isMiui) "Step 4: Enable Wireless Debugging (MIUI)" else "Step 4: Enable Wireless Debugging"
                        setupInstructions.text = if (isMiui) "1. Open 'Settings > Additional Settings > Developer Options'.\n2. Turn on Wireless Debugging.\n3. AntiStatic will start listening automatically.\n4. Tap 'Pair with code'.\n5. Enter the code from the notification." else "1. Turn on Wireless Debugging in Developer Options.\n2. AntiStatic will start listening automatically.\n3. Tap 'Pair with code'.\n4. Enter the code from the notification."
                        setupImage.setImageResource(R.drawable.setup_wireless_debugging)
                        // Pairing steps call startPairingService(true) on every refresh. The
                        // service is started only while the stored pairing flag is false.
                        nextButton.text = if (isPairingComplete()) "Next" else getString(R.string.open_developer_settings)
                        startPairingService(true)
                    }
                }
                5 -> {
                    // Only Samsung reaches this branch, because a non-Samsung step 5 is the
                    // app-list step handled above.
                    if (isSamsung) {
                        setupTitle.text = "Step 5: Enable Wireless Debugging (Samsung)"
                        setupInstructions.text = "1. Turn on Wireless Debugging in Developer Options.\n2. AntiStatic will start listening automatically.\n3. Tap 'Pair with code'.\n4. Enter the code from the notification."
                        setupImage.setImageResource(R.drawable.setup_wireless_debugging)
                        nextButton.text = if (isPairingComplete()) "Next" else getString(R.string.open_developer_settings)
                        startPairingService(true)
                    }
                }
                6 -> {
                    if (isSamsung) {
                        setupTitle.text = "Step 6: Choose Apps"
                    }
                }
            }
        }
    }

    fun loadAppList(forceRefresh: Boolean) {
        // Returns early off the app-list step, so a late call cannot overwrite the instructions of
        // another step.
        if (!isAppListStep()) return
        if (removalMode == "CUSTOM") {
            appListTitle.text = getString(R.string.custom_mode_list_title)
            setupInstructions.text = getString(R.string.custom_mode_instructions)
            nextButton.text = getString(R.string.finish_setup)
            if (removalMode != "CUSTOM") {
                appLoadJob?.cancel(null)
                setLoadingState(false)
                return
            }
            // The load counts as a refresh only if a list already exists and a reload is forced.
            // The first load passes false.
            val shouldRefresh = forceRefresh && appListAdapter != null
            // An existing list is reused as is. Only the spinner state is reset.
            if (appListAdapter != null && !forceRefresh) {
                setLoadingState(false)
                return
            }
            setLoadingState(true)
            // Cancels any earlier load before launching, so at most one load job runs at a time.
            appLoadJob?.cancel(null)
            val prefs = PreferenceManager.getDefaultSharedPreferences(this)
            // Passes a copy of the selection, so the coroutine does not share the live set that
            // the UI keeps changing.
            val selected = HashSet(selectedPackages)
            // Runs in lifecycleScope, so the load is cancelled when the activity is destroyed.
            appLoadJob = lifecycleScope.launch { setupLoad(prefs, this@SetupActivity, selected, shouldRefresh) }
        } else {
            // Standard mode shows no list. Any custom load in flight is cancelled, and
            // setLoadingState(false) hides the recycler and buttons because showCustom is false.
            appLoadJob?.cancel(null)
            setLoadingState(false)
            appListTitle.text = getString(R.string.standard_mode_list_title)
            setupInstructions.text = getString(R.string.standard_mode_instructions)
            nextButton.text = getString(R.string.finish_setup)
        }
    }

    fun setLoadingState(loading: Boolean) {
        // Example: custom mode on the app-list step with loading=true shows only the spinner and
        // disables Next. With loading=false it shows the list and buttons and enables Next.
        // Standard mode hides all three.
        val showCustom = isAppListStep() && removalMode == "CUSTOM"
        loadingSpinner.visibility = if (showCustom && loading) View.VISIBLE else View.GONE
        appRecyclerView.visibility = if (showCustom && !loading) View.VISIBLE else View.GONE
        buttonContainer.visibility = if (showCustom && !loading) View.VISIBLE else View.GONE
        nextButton.isEnabled = !loading
    }

    fun setAppListVisible(visible: Boolean) {
        // Showing does not make the list or spinner visible; setLoadingState decides those per
        // mode and load state.
        if (visible) {
            appListTitle.visibility = View.VISIBLE
            removalModeContainer.visibility = View.VISIBLE
            setupImage.visibility = View.GONE
            setupTitle.visibility = View.GONE
        } else {
            appListTitle.visibility = View.GONE
            removalModeContainer.visibility = View.GONE
            appRecyclerView.visibility = View.GONE
            buttonContainer.visibility = View.GONE
            loadingSpinner.visibility = View.GONE
            setupImage.visibility = View.VISIBLE
            setupTitle.visibility = View.VISIBLE
        }
    }

    fun isDevOptionsEnabled(): Boolean {
        // A missing setting reads as 0, which counts as disabled.
        return Settings.Secure.getInt(contentResolver, "development_settings_enabled", 0) != 0
    }

    fun isNetworkConnected(): Boolean {
        val connectivityManager = getSystemService("connectivity") as ConnectivityManager
        val activeNetwork = connectivityManager.activeNetwork
        val capabilities = if (activeNetwork != null) connectivityManager.getNetworkCapabilities(activeNetwork) else null
        // Returns false when there is no active network or no capabilities for it. Otherwise any
        // one of the three checked transports counts as connected.
        return capabilities != null && (capabilities.hasTransport(1) || capabilities.hasTransport(0) || capabilities.hasTransport(3))
    }

    fun isPairingComplete(): Boolean {
        // Reads the paired flag under a key from string resources and defaults to false when it
        // was never written.
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.pref_is_paired), false)
    }

    fun startPairingService(showSettingsPrompt: Boolean) {
        // With showSettingsPrompt false, the service starts only while the adb_wifi_enabled global
        // setting is non-zero.
        if (showSettingsPrompt || Settings.Global.getInt(contentResolver, "adb_wifi_enabled", 0) != 0) {
            if (!isPairingComplete()) {
                try {
                    val intent = Intent(this, PairingService::class.java)
                    intent.action = "com.drarolor.antistatic.START_PAIRING"
                    startForegroundService(intent)
                } catch (e: SecurityException) {
                    Log.e("AntiStatic", "Failed to start pairing service", e)
                    showSettingsDialog()
                } catch (e: IllegalStateException) {
                    Log.e("AntiStatic", "Pairing service start rejected", e)
                    showSettingsDialog()
                }
            }
        }
    }

    fun hasNotificationPermission(): Boolean {
        // Below API 33 notifications need no runtime grant, so the check always passes there.
        return Build.VERSION.SDK_INT < 33 || ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED
    }

    fun showSettingsDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.pairing_service_failed_title)
        builder.setMessage(R.string.pairing_service_failed_message)
        builder.setPositiveButton(R.string.open_developer_settings, RemovalDialogClickListener(this, 0))
        // A null listener makes Cancel just dismiss the dialog.
        builder.setNegativeButton(android.R.string.cancel, null)
        builder.show()
    }

    fun finishSetup() {
        // Completion is stored before the analytics and navigation steps run.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("setup_complete", true).apply()
        // Reads the persisted custom list from preferences and shadows the in-memory field of the
        // same name. A missing set counts as empty.
        val selectedPackages = PreferenceManager.getDefaultSharedPreferences(this).getStringSet("custom_package_list", emptySet()) ?: emptySet()
        val firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        // Logs one summary event and then one event per package. Example: three stored packages
        // give four events, and an empty set gives only the summary with a count of 0.
        val summaryParams = Bundle().apply { putInt("selected_count", selectedPackages.size) }
        firebaseAnalytics.logEvent("debloat_selection_summary", summaryParams)
        selectedPackages.forEach { pkg ->
            val eventParams = Bundle().apply { putString("package_name", pkg) }
            firebaseAnalytics.logEvent("debloat_package_selected", eventParams)
        }

        startActivity(Intent(this, MainActivity::class.java).apply {
            putExtra("from_setup", true)
        })
        // Finishing removes the wizard from the back stack, so Back from the main screen does not
        // return here.
        finish()
    }

    companion object {
        @JvmStatic
        fun notifyDeveloperOptionsEnabled(activity: SetupActivity) {
            val isEnabled = activity.isDevOptionsEnabled()
            val lastState = activity.lastDevOptionsEnabled
            // The first call only records a baseline and posts nothing, since there is no earlier
            // state to compare.
            if (lastState == null) {
                activity.lastDevOptionsEnabled = isEnabled
                return
            }

            // Fires only on an off-to-on change that has not been notified yet. Example: false
            // then true at step 3 on a non-Samsung device posts the notification. The same change
            // at step 2 posts nothing, and because the baseline becomes true, a later move to step
            // 3 posts nothing either.
            if (!lastState && isEnabled && !activity.notificationShown) {
                val atRelevantStep = if (activity.isSamsung) {
                    activity.currentStep == 4
                } else {
                    activity.currentStep == 3
                }

                if (atRelevantStep) {
                    val intent = Intent(activity, SetupActivity::class.java).apply {
                        // CLEAR_TOP with SINGLE_TOP brings an existing instance forward through
                        // onNewIntent instead of stacking a new one.
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    }
                    // FLAG_IMMUTABLE is added only from API 31, where a mutability flag is
                    // required. Older versions get just UPDATE_CURRENT.
                    val flags = PendingIntent.FLAG_UPDATE_CURRENT or (if (Build.VERSION.SDK_INT >= 31) PendingIntent.FLAG_IMMUTABLE else 0)
                    val pendingIntent = PendingIntent.getActivity(activity, 0, intent, flags)
                    val builder = NotificationCompat.Builder(activity, "antistatic_pairing_channel")
                    builder.setSmallIcon(R.drawable.setup_developer_options)
                    builder.setContentTitle("Developer options enabled")
                    builder.setContentText("Tap to return to AntiStatic and continue setup.")
                    builder.priority = NotificationCompat.PRIORITY_HIGH
                    builder.setCategory("status")
                    builder.setContentIntent(pendingIntent)
                    builder.setAutoCancel(true)
                    val notification = builder.build()
                    val notificationManager = activity.getSystemService("notification") as NotificationManager
                    // A fixed notification id means a repeated post replaces the earlier
                    // notification instead of adding one.
                    notificationManager.notify(2101, notification)
                    activity.notificationShown = true
                    // After notifying, polling stops for good: notificationShown also stops
                    // onStart from scheduling it again.
                    activity.pollingScheduled = false
                    activity.handler.removeCallbacks(activity.pollingRunnable)
                }
            }
            // The baseline is updated on every call after the first, whether or not a notification
            // was posted.
            activity.lastDevOptionsEnabled = isEnabled
        }
    }
}
