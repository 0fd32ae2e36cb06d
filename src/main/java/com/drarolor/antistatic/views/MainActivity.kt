/*
 * Sends the user to SetupActivity until the setup_complete preference is set. Otherwise onCreate
 * inflates the screen, ties observers to the SetupViewModel's LiveData and starts the sign-in
 * chain: an anonymous sign-in when there is no user, or checkAccessAndContinue with the current
 * uid. checkNetworkAndProceed receives prefs and the days left, then refreshes and verifies the
 * connection on an IO coroutine. The view model holds the state that the listeners and jobs share.
 * The dialogs pass prefs and daysLeft to their buttons' listeners, so a retry can rejoin the
 * chain. A finished run is reported either in the launching intent or to the receiver registered
 * between onStart and onStop.
 */
package com.drarolor.antistatic.views

import android.Manifest
import android.app.NotificationManager
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.preference.PreferenceManager
import app.account.CallbackAdapter
import app.account.UserAccessCache
import app.databinding.ActivityMainBinding
import app.listeners.AccessCheckCallback
import app.listeners.AppReceiver
import app.listeners.DialogActionListener
import app.listeners.LicenseFailureListener
import app.listeners.LiveDataObserver
import app.listeners.MainActionClickListener
import app.listeners.MainActivityCallbacks
import app.listeners.MainActivityProvider
import app.listeners.MainRefreshCoroutine
import app.listeners.MainStateObserver
import app.listeners.NetworkCheckClickListener
import app.listeners.PreferenceResultCallback
import app.mainthread.AuthActionHandler
import app.pool.DeviceBindingManager
import com.drarolor.antistatic.R
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import setup.AutoDebloatJob
import setup.ConnectionVerifier
import setup.InitialDelayJob
import setup.ProcessState
import setup.SetupViewModel

/**
 * The main screen. It signs in anonymously, checks the access and the device binding, connects to
 * the phone's ADB daemon and then shows the section that the view model's stage selects: actions,
 * the running optimisation or its results.
 */
class MainActivity : AppCompatActivity() {

    /**
     * Set only after the setup check in onCreate passes. Reading it before then, or on the
     * redirect path, throws UninitializedPropertyAccessException.
     */
    lateinit var binding: ActivityMainBinding
    lateinit var deviceBindingManager: DeviceBindingManager

    /**
     * Created on first access from the store, factory and creation extras that the three
     * MainActivityProvider instances return (kinds 1, 0 and 2). The casts give each instance the
     * function type ViewModelLazy expects.
     */
    val viewModel: SetupViewModel by ViewModelLazy(
        SetupViewModel::class,
        MainActivityProvider(this, 1) as () -> ViewModelStore,
        MainActivityProvider(this, 0) as () -> ViewModelProvider.Factory,
        MainActivityProvider(this, 2) as () -> CreationExtras
    )

    /**
     * A property initialiser registers the launcher during construction. registerForActivityResult
     * has to be called before the activity reaches STARTED.
     */
    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission(), MainActivityCallbacks(this))
    /**
     * Registered in onStart and unregistered in onStop, so the completion broadcast reaches it
     * only while the screen is visible.
     */
    private val completionReceiver = AppReceiver(this, 0)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        // A missing flag reads as false, so a fresh install goes to setup. The return keeps the
        // rest of onCreate from running with binding left unset.
        if (!prefs.getBoolean("setup_complete", false)) {
            startActivity(Intent(this, SetupActivity::class.java))
            finish()
            return
        }
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Window insets for the content view go to MainActivityCallbacks, the same class that
        // handles the permission answer and a failed sign-in.
        ViewCompat.setOnApplyWindowInsetsListener(binding.contentView, MainActivityCallbacks(this))
        deviceBindingManager = DeviceBindingManager(this)

        // With the activity as the lifecycle owner, updates arrive only while it is started, and
        // the latest value is delivered again after a restart.
        viewModel.stageView.observe(this, LiveDataObserver(MainStateObserver(this, 8)))
        viewModel.pairedView.observe(this, LiveDataObserver(MainStateObserver(this, 5)))
        viewModel.connectionClient.debloatComplete.observe(this, LiveDataObserver(MainStateObserver(this, 6)))
        viewModel.connectionClient.ready.observe(this, LiveDataObserver(MainStateObserver(this, 7)))
        binding.startButton.setOnClickListener(MainActionClickListener(this, 0))
        // Covers a launch from the completion notice. checkNetworkAndProceed calls it again after
        // the connection is made.
        handleCompletionIntent(intent)

        // POST_NOTIFICATIONS is a runtime permission only from API 33. Older versions post
        // notifications without asking.
        if (Build.VERSION.SDK_INT >= 33 &&
            checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) {
            permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }

        val auth = FirebaseAuth.getInstance()
        val user = auth.currentUser
        // With no user, the anonymous sign-in must finish before any access check, and its success
        // goes to AuthActionHandler with the same prefs. An existing user skips straight to the
        // check with its uid.
        if (user == null) {
            auth.signInAnonymously()
                .addOnSuccessListener(CallbackAdapter(AuthActionHandler(6, this, prefs), 14))
                .addOnFailureListener(MainActivityCallbacks(this))
        } else {
            checkAccessAndContinue(prefs, user.uid)
        }
    }

    override fun onStart() {
        super.onStart()
        // RECEIVER_NOT_EXPORTED accepts only broadcasts from this app. DebloatTask sends its
        // completion broadcast with setPackage set to this package.
        ContextCompat.registerReceiver(
            this, completionReceiver, IntentFilter("com.drarolor.antistatic.DEBLOAT_COMPLETE"),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }

    override fun onStop() {
        // Pairs with the registration in onStart. Unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        unregisterReceiver(completionReceiver)
        super.onStop()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so that later reads of intent, such as the one in
        // checkNetworkAndProceed, see the newest launch.
        setIntent(intent)
        handleCompletionIntent(intent)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Each string resource id is also used as the item id, so onOptionsItemSelected can
        // compare against R.string.menu_help. Any other item opens the premium screen.
        menu.add(0, R.string.menu_premium, 0, R.string.menu_premium)
        menu.add(0, R.string.menu_help, 1, R.string.menu_help)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val screen = if (item.itemId == R.string.menu_help) HelpActivity::class.java else PremiumActivity::class.java
        startActivity(Intent(this, screen))
        return true
    }

    /** The access check after sign-in, under the same reboot rule as the login screen's. */
    fun checkAccessAndContinue(prefs: SharedPreferences, uid: String) {
        // Both a missing setting and a failed read give -1.
        val bootCount = try {
            Settings.Global.getInt(contentResolver, "boot_count", -1)
        } catch (e: Exception) {
            -1
        }
        val lastBoot = applicationContext.getSharedPreferences("reboot_license_policy", 0)
            .getInt("license_last_verified_boot_count_$uid", -1)
        // Bypass is true when the boot count is unknown or has changed since the last verification
        // for this uid. For example, a stored 5 and a current 6 give true, a stored and current 6
        // give false, and an unreadable count (-1) gives true.
        val bypass = bootCount == -1 || lastBoot != bootCount
        UserAccessCache.fetchAccess(this, uid, bypass, bypass)
            .addOnSuccessListener(CallbackAdapter(AccessCheckCallback(this, bypass, uid, prefs), 15))
            .addOnFailureListener(LicenseFailureListener(bypass, this))
    }

    fun checkNetworkAndProceed(prefs: SharedPreferences, daysLeft: Int) {
        binding.loadingLayout.root.visibility = View.GONE
        val manager = getSystemService(ConnectivityManager::class.java)!!
        val capabilities = manager.activeNetwork?.let { manager.getNetworkCapabilities(it) }
        // A network with none of these three transports, or no active network at all, counts as
        // offline.
        val connected = capabilities != null &&
            (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
        if (!connected) {
            // The dialog's Check button receives the same prefs and daysLeft, so it can run this
            // check again.
            showErrorDialog(prefs, daysLeft)
            return
        }
        viewModel.accessGranted.value = true
        // A negative daysLeft shows no snackbar. Zero still shows one.
        if (daysLeft >= 0) {
            Snackbar.make(binding.root, getString(R.string.access_days_left, daysLeft), Snackbar.LENGTH_LONG).show()
        }
        // The refresh and the connection check run one after the other off the main thread. Only
        // the intent handling and the delayed job return to Main.
        lifecycleScope.launch(Dispatchers.IO) {
            MainRefreshCoroutine(this@MainActivity, null).invokeSuspend(Unit)
            ConnectionVerifier(viewModel).run()
            withContext(Dispatchers.Main) {
                // The results that the completion notice opened stay once the screen has connected.
                handleCompletionIntent(intent)
                // Only a launch that carries from_setup starts InitialDelayJob.
                if (intent.getBooleanExtra("from_setup", false)) {
                    InitialDelayJob(viewModel).run()
                }
            }
        }
    }

    fun showErrorDialog(prefs: SharedPreferences, daysLeft: Int) {
        // The error view stays visible behind the dialog. setCancelable(false) means back or an
        // outside touch cannot dismiss it, so the user must pick one of its buttons.
        binding.networkStatus.statusLayout.visibility = View.GONE
        binding.errorView.visibility = View.VISIBLE
        AlertDialog.Builder(this)
            .setTitle(R.string.main_dialogs_title)
            .setMessage(R.string.main_dialogs_message)
            .setPositiveButton(R.string.action_check, NetworkCheckClickListener(this, prefs, daysLeft))
            .setNegativeButton(R.string.action_cancel, DialogActionListener(this, 1))
            .setCancelable(false)
            .show()
    }

    fun showExpiryDialog(nextSwitchEligibleAt: String?) {
        AlertDialog.Builder(this)
            .setTitle(R.string.device_switch_locked_title)
            .setMessage(getString(R.string.device_switch_locked_message, nextSwitchEligibleAt ?: "-"))
            .setPositiveButton(R.string.action_exit, DialogActionListener(this, 1))
            .setCancelable(false)
            .show()
    }

    fun showConnectionRequiredDialog(message: String) {
        AlertDialog.Builder(this)
            .setTitle(R.string.connection_required_title)
            .setMessage(message)
            .setPositiveButton(R.string.action_retry, DialogActionListener(this, 0))
            .setNegativeButton(R.string.action_exit, DialogActionListener(this, 1))
            .setCancelable(false)
            .show()
    }

    fun showAccessDeniedDialog(activeDeviceLabel: String?, prefs: SharedPreferences, daysLeft: Int) {
        AlertDialog.Builder(this)
            .setTitle(R.string.device_other_title)
            .setMessage(getString(R.string.device_other_message, activeDeviceLabel ?: "-"))
            .setPositiveButton(R.string.device_use_here) { _, _ ->
                deviceBindingManager.checkBinding(
                    true,
                    PreferenceResultCallback(this, prefs, daysLeft, 2),
                    PreferenceResultCallback(this, prefs, daysLeft, 1),
                    MainStateObserver(this, 2),
                    MainStateObserver(this, 3)
                )
            }
            .setNegativeButton(R.string.action_exit, DialogActionListener(this, 1))
            .setCancelable(false)
            .show()
    }

    /** Runs the optimisation with the saved removal mode, unless one is running. */
    fun startDebloat() {
        // The job runs in viewModelScope, so it outlives a recreated activity. AutoDebloatJob
        // itself returns without doing anything while the stage is RUNNING, so repeated taps start
        // only one run.
        viewModel.viewModelScope.launch { AutoDebloatJob(viewModel).run() }
    }

    /**
     * Custom mode has no separate path and starts the same run.
     */
    fun startCustomModeOptimization() = startDebloat()

    /** The completion notice and the DEBLOAT_COMPLETE broadcast both open the results. */
    fun handleCompletionIntent(intent: Intent?) {
        // Nothing happens unless the intent carries open_completion_screen (the notice) or the
        // DEBLOAT_COMPLETE action (the broadcast).
        if (intent == null ||
            (!intent.getBooleanExtra("open_completion_screen", false) &&
                intent.action != "com.drarolor.antistatic.DEBLOAT_COMPLETE")
        ) return
        // A missing count reads as 0. DebloatTask also sends 0 when a run produced no result of
        // its own.
        val removed = intent.getIntExtra("apps_removed", 0)
        val success = intent.getBooleanExtra("completion_success", false)
        binding.statusText.text = getString(if (success) R.string.completion_success else R.string.completion_failed, removed)
        // setValue has to run on the main thread. Every call shown here runs there.
        viewModel.stageLiveData.value = ProcessState.COMPLETED
    }

    fun sendTestNotification() {
        val notification = NotificationCompat.Builder(this, "antistatic_channel")
            .setSmallIcon(R.drawable.ic_stat_logo)
            .setContentTitle(getString(R.string.test_notification_title))
            .setContentText(getString(R.string.test_notification_text))
            .setAutoCancel(true)
            .build()
        // The fixed id 1003 means a second test notification replaces the first. From API 26 the
        // antistatic_channel channel must exist or the notification is not shown.
        getSystemService(NotificationManager::class.java)!!.notify(1003, notification)
    }

    companion object {
        const val DEFAULT_STATE = 0
    }
}
