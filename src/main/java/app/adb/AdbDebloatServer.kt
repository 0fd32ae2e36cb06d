/*
 * Connects to an ADB daemon over the network or USB, keeps one persistent shell open on that
 * connection, and can then remove the packages named in a bundled JSON list. Along the way it
 * switches debugging settings on or off, finds the port, and records each removal. initServer runs
 * the whole sequence and blocks as it goes: settings, DNS wait, port choice, connect with
 * fallbacks, openShell, refreshPackageCatalog, calculatePackagesToRemove, the per-package loop,
 * and publishResult. The outputBuffer temp file holds both log lines and shell output. Commands
 * end with an echoed marker, and callers poll the file until that marker appears after the echoed
 * command text. Port state is shared with AdbDnsDiscovery's static fields, which the discovery
 * side updates while these loops poll them.
 */
package app.adb

import android.Manifest
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.nsd.NsdManager
import android.os.Build
import android.provider.Settings
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.preference.PreferenceManager
import app.adbclient.AdbChannel
import app.adbclient.AdbOutputStream
import app.adbclient.PairingRequiredException
import app.adbclient.ShellStream
import com.drarolor.antistatic.R
import com.drarolor.antistatic.models.ActionType
import com.drarolor.antistatic.models.RestorationRecord
import com.drarolor.antistatic.utils.PackageInfo
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.io.File
import java.io.IOException
import java.io.PrintStream
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import kotlin.time.Duration.Companion.seconds

class AdbDebloatServer(val context: Context) {

    companion object : AppLabelResolver() {
        @Volatile
        @JvmField
        var instance: AdbDebloatServer? = null
        private val labelResolver = AppLabelResolver()

        /**
         * Strips a leading "package:" prefix, trims the rest and drops lines left empty, so
         * "package:com.example.a " becomes "com.example.a" and a blank line disappears.
         */
        private fun cleanPackageList(lines: List<String>): List<String> {
            return lines.map { line ->
                    val trimmed =
                            if (line.startsWith("package:")) {
                                line.substring("package:".length)
                            } else {
                                line
                            }
                    trimmed.trim()
                }
                .filter { it.isNotEmpty() }
        }
    }

    /**
     * Read for the wireless-debugging switch, the custom shell command, the removal mode, and the
     * custom and preservation package sets.
     */
    private val prefs: SharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(context)
    /**
     * Installed package names from the last non-empty `pm list packages` result.
     * refreshPackageCatalog replaces it; the init block only resets it to empty.
     */
    @JvmField
    var packageCatalog: List<String> = emptyList()
    @JvmField
    var systemPackages: Set<String> = emptySet()
    private val adbConnection = AdbConnection(context.applicationContext)
    /**
     * Re-entry guard for initServer. Every return taken after it is set to true puts it back to
     * false, so an early exit cannot leave later calls stuck returning true.
     */
    private var connecting = false
    private var retryCount = 0
    /**
     * Set to true once a shell is open and the package catalog is non-empty, and set back to false
     * when a debloat run fails. Updates use postValue, so observers see them asynchronously.
     */
    private val _ready = MutableLiveData(false)
    val ready: MutableLiveData<Boolean> = _ready
    private val _connected = MutableLiveData(false)
    @Volatile private var wirelessDisablePending = false
    /**
     * Wireless-debugging state seen on the previous initServer call, and null before the first
     * one. Only a seen change from false to true resets DNS discovery.
     */
    private var wirelessWasEnabled: Boolean? = null
    /**
     * Last port that was chosen or connected. It is the fallback when neither discovery nor
     * settings yields a port, and getConnectedDevices reports it.
     */
    private var lastAdbPort: Int? = null
    private val _debloatComplete = MutableLiveData(false)
    val debloatComplete: MutableLiveData<Boolean> = _debloatComplete
    /**
     * Shell reader jobs run here on IO threads. The SupervisorJob stops one failed reader from
     * cancelling the scope for later readers.
     */
    private val ioScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var shellJob: Job? = null
    /**
     * Cleared whenever openShell replaces the stream.
     */
    @Volatile @JvmField var shellReady = false
    // Incremented whenever the shell stream is replaced; passed to the reader loop.
    @Volatile @JvmField var shellGeneration = 0
    // Most recent debloat result.
    @Volatile var lastResult: DebloatResult? = null
        private set

    // Shell stream lifecycle
    private var shellStream: AdbChannel? = null
    private var shellSession: ShellStream? = null
    private var shellWriter: AdbOutputStream? = null

    /**
     * Doubles as the log and as the place where shell output is searched for completion markers.
     * Every read, write and clear locks on this object, so log appends never interleave with a
     * command's read-back.
     */
    @JvmField
    val outputBuffer = File.createTempFile("buffer", ".txt")

    /**
     * Kotlin takes no named arguments for a Java constructor, so the results below are built
     * through this function, which names DebloatResult's fields.
     */
    private fun DebloatResult(
            appsRemoved: Int,
            appsDisabled: Int,
            startTimeMs: Long,
            success: Boolean,
            status: DebloatStatus,
            reason: String
    ) = app.adb.DebloatResult(appsRemoved, appsDisabled, startTimeMs, success, status, reason)

    /**
     * The catalog assignments repeat the field initializers. deleteOnExit removes the temp file
     * when the JVM exits normally.
     */
    init {
        packageCatalog = emptyList()
        systemPackages = emptySet()
        outputBuffer.deleteOnExit()
    }

    /**
     * Blocks the calling thread with sleeps and polling loops that can last for minutes, and waits
     * without limit in the debugging-enable helpers, so callers must run it off the main thread.
     * It returns false on any connection, shell or catalog failure, or on a failed debloat. A call
     * that sees another one in progress returns true at once without waiting for it.
     */
    fun initServer(
            shouldRunDebloat: Boolean = false,
            enableFeatures: Boolean = false,
            disableWirelessAfterDebloat: Boolean = false
    ): Boolean {
        if (connecting) return true
        val alreadyReady = _ready.value == true
        // A ready server with no debloat requested needs nothing more, so it reports success
        // without touching the connection.
        if (alreadyReady && !shouldRunDebloat) return true
        connecting = true

        val allowWirelessDebuggingActions = prefs.getBoolean(context.getString(R.string.key_setting_auto_enable_wireless_debugging), true)
        val hasSecureSettings =
                context.checkSelfPermission(Manifest.permission.WRITE_SECURE_SETTINGS) ==
                        PackageManager.PERMISSION_GRANTED

        // There are three paths. Ready with debloat requested reuses the open shell. Wireless
        // actions allowed runs the full connect sequence. Otherwise no connect is attempted, and
        // openShell below reports false if opening a stream throws.
        if (alreadyReady && shouldRunDebloat) {
            // If shell is already open, start debloat without reinitializing connection.
            log("Shell already running. Starting debloat without reinitializing connection.")
        } else if (allowWirelessDebuggingActions) {
            val wirelessEnabledNow =
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && isWirelessDebuggingEnabled()
            val wasEnabled = wirelessWasEnabled
            wirelessWasEnabled = wirelessEnabledNow
            // A null previous state (first call) does not count as re-enabled. Discovery is reset
            // only if it has no port and no resolve in flight, so a lookup that is already running
            // is not discarded.
            if (wasEnabled == false && wirelessEnabledNow) {
                if (AdbDnsDiscovery.adbPort == null && !AdbDnsDiscovery.pendingResolves.get()) {
                    log("Wireless debugging re-enabled; resetting DNS discovery window.")
                    AdbDnsDiscovery.adbPort = null
                    AdbDnsDiscovery.lastStartTime = System.currentTimeMillis()
                    AdbDnsDiscovery.resetDiscovery()
                } else {
                    log("Wireless debugging re-enabled; keeping existing DNS discovery state.")
                }
            }

            // Only switched when the app already holds WRITE_SECURE_SETTINGS, since the helper
            // writes a global setting.
            if (hasSecureSettings) {
                disableMobileDataFeatures()
            }

            // API 30 (R) and later use wireless debugging; older releases fall back to USB
            // debugging. Each helper returns at once on the other branch's API levels.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                ensureWirelessDebuggingEnabled(hasSecureSettings)
            } else {
                ensureUsbDebuggingEnabled(hasSecureSettings)
            }

            // The loop ends when discovery has run for 3 s since its anchor with no pending
            // resolves, or after 10 s of waiting, whichever comes first. For example, if discovery
            // started 5 s ago and nothing is pending, it breaks on the first pass. With no
            // recorded start, the anchor is now, so it waits at least 3 s; the 1 s sleep makes
            // that about 3 to 4 s.
            val dnsWaitTimeout = 10.seconds.inWholeMilliseconds
            val dnsStableWindow = 3.seconds.inWholeMilliseconds
            val startWaitTime = System.currentTimeMillis()
            val stableAnchor = AdbDnsDiscovery.lastStartTime ?: startWaitTime

            while (true) {
                val now = System.currentTimeMillis()
                if (now >= stableAnchor + dnsStableWindow &&
                                !AdbDnsDiscovery.pendingResolves.get()
                ) {
                    log("DNS resolver done...")
                    break
                }
                if (now >= startWaitTime + dnsWaitTimeout) {
                    log("DNS resolver took too long! Skipping...")
                    break
                }
                log("Awaiting DNS resolver...")
                Thread.sleep(1000)
            }

            val adbPort = AdbDnsDiscovery.adbPort

            if (adbPort != null) {
                log("Best ADB port discovered: $adbPort")
            } else {
                log("No ADB port discovered, fallback...")
            }

            var discoveredPort = adbPort
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && isWirelessDebuggingEnabled()) {
                if (discoveredPort == null) {
                    // Wait for the ADB port service to be discovered automatically.
                    val discoveryTimeoutMs = if (enableFeatures) 6000L else 12000L
                    log("Awaiting ADB port discovery (${discoveryTimeoutMs / 1000}s)...")
                    discoveredPort = awaitAdbPort(discoveryTimeoutMs)
                }
                if (discoveredPort == null && enableFeatures) {
                    log("No ADB port discovered; cycling wireless debugging to refresh.")
                    cycleWirelessDebugging()
                    log("Awaiting ADB port discovery after cycle (8s)...")
                    discoveredPort = awaitAdbPort(8000L)
                }
            }
            // A positive adb_wifi_port in global settings overrides a different discovered port
            // and is also written back to AdbDnsDiscovery.adbPort.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && isWirelessDebuggingEnabled()) {
                val wifiPort = getAdbWifiPort()
                if (wifiPort != null && wifiPort != discoveredPort) {
                    log("Using adb_wifi_port from settings: $wifiPort")
                    AdbDnsDiscovery.adbPort = wifiPort
                    discoveredPort = wifiPort
                }
            }

            // Precedence is discovered port, then lastAdbPort, then giving up. The run block
            // clears connecting and returns false from initServer itself.
            var port =
                    discoveredPort
                            ?: lastAdbPort?.also {
                                log("Using last known localhost port: $it")
                                AdbDnsDiscovery.adbPort = it
                            }
                            ?: run {
                                log("No ADB port discovered; cannot connect without port.")
                                connecting = false
                                return false
                            }

            lastAdbPort = port
            adbConnection.attempts = Build.VERSION.SDK_INT
            // A first attempt with a 10 s timeout. connectAdb catches every exception and returns
            // false instead.
            var connected = connectAdb(
                    port = port,
                    timeoutMs = 10_000L
            )

            // Only attempted with wireless debugging on. Refresh order: a different adb_wifi_port,
            // then stopping discovery and polling 8 s for a changed port, then (with
            // WRITE_SECURE_SETTINGS) up to three off/on cycles each followed by another 8 s poll.
            // The cycles can take about (2 + 3 + 8) × 3 = 39 s.
            if (!connected &&
                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.R &&
                            isWirelessDebuggingEnabled()
            ) {
                log("ADB connect failed; attempting port refresh...")
                val refreshedPort =
                        getAdbWifiPort()
                                ?.takeIf { it != port }
                                ?.also { log("Using adb_wifi_port from settings: $it") }
                                ?: run {
                                    AdbDnsDiscovery.instance?.let { it.stopDiscovery(it.serviceType) }
                                    val pollPort = awaitPortChange(port)
                                    pollPort
                                            ?: if (hasSecureSettings) {
                                                var refreshed: Int? = null
                                                val maxRestartAttempts = 3
                                                for (attempt in 1..maxRestartAttempts) {
                                                    log(
                                                            "Connection refused; refreshing port via cycle ($attempt/$maxRestartAttempts)..."
                                                    )
                                                    // Checks the permission live instead of reusing
                                                    // hasSecureSettings. When it is missing, each
                                                    // attempt only stops discovery and polls for a
                                                    // changed port.
                                                    if (context.checkSelfPermission(Manifest.permission.WRITE_SECURE_SETTINGS) ==
                                                                    PackageManager.PERMISSION_GRANTED &&
                                                                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                                                    ) {
                                                        log("Cycling wireless debugging (single cycle) to refresh port...")
                                                        if (isWirelessDebuggingEnabled()) {
                                                            log("Turning off wireless debugging...")
                                                            Settings.Global.putInt(context.contentResolver, "adb_wifi_enabled", 0)
                                                            Thread.sleep(2000)
                                                        }
                                                        log("Turning on wireless debugging...")
                                                        Settings.Global.putInt(context.contentResolver, "adb_wifi_enabled", 1)
                                                        Thread.sleep(3000)
                                                    }
                                                    AdbDnsDiscovery.instance?.let { it.stopDiscovery(it.serviceType) }
                                                    refreshed = awaitPortChange(port)
                                                    if (refreshed != null) break
                                                }
                                                refreshed
                                            } else {
                                                log("Skipping wireless debugging cycles for port refresh (not allowed)")
                                                null
                                            }
                                }
                // A refreshed port is stored in both lastAdbPort and AdbDnsDiscovery.adbPort
                // before a second attempt with a longer 15 s timeout. port is updated so the
                // failure log shows the last port tried.
                if (refreshedPort != null) {
                    lastAdbPort = refreshedPort
                    AdbDnsDiscovery.adbPort = refreshedPort
                    connected = connectAdb(
                            port = refreshedPort,
                            timeoutMs = 15_000L,
                    )
                    port = refreshedPort
                } else {
                    log("ADB port refresh failed after connection failure.")
                }
            }

            if (!connected) {
                val wdEnabledNow = isWirelessDebuggingEnabled()
                log(
                        "ADB connect failed (port=$port wdEnabled=$wdEnabledNow pendingResolves=${AdbDnsDiscovery.pendingResolves.get()})"
                )
                log("Your device didn't connect to LADB")
                log("If a reboot doesn't work, please contact support")

                // After initial connect attempt fails, try reconnection with cycles (if allowed)
                var reconnected = false
                // The cycle-based reconnect runs only when enableFeatures is set. It needs
                // WRITE_SECURE_SETTINGS, otherwise it logs and returns false at once.
                if (allowWirelessDebuggingActions && enableFeatures) {
                    log("Initial connect failed; attempting reconnection with wireless debugging cycle...")
                    reconnected =
                            reconnectWithCycles(
                                    maxAttempts = 3,
                                    allowWirelessDebuggingCycles = enableFeatures,
                            )
                }
                // A successful reconnect has already opened a shell inside reconnectWithCycles, so
                // control just falls through to the shell and catalog steps.
                if (reconnected) {
                    // Reconnection succeeded, continue with initialization
                } else {
                    // With "Mobile data always on" still set, a hint is logged and the thread
                    // sleeps 5 s before initServer reports failure.
                    if (Settings.Global.getInt(
                                    context.contentResolver,
                                    "mobile_data_always_on",
                                    0
                            ) == 1
                    ) {
                        log("Please disable 'Mobile data always on' in Developer Settings!")
                        Thread.sleep(5000)
                    }
                    connecting = false
                    return false
                }
            }
        }

        Log.d("DEVICES", "Devices: ${getConnectedDevices()}")

        // An already-ready server keeps its existing shell. Otherwise a failure to open the stream
        // ends initServer with false.
        if (!alreadyReady && !openShell()) {
            log("ERROR: Failed to open persistent ADB shell")
            connecting = false
            return false
        }

        if (!hasSecureSettings) {
            // The shell is asked to grant the app WRITE_SECURE_SETTINGS, with all output
            // discarded. Later permission checks in this run read the permission live, so they can
            // see the grant.
            writeToShell("pm grant com.drarolor.antistatic android.permission.WRITE_SECURE_SETTINGS &> /dev/null")
        }
        writeToShell("echo 'Entered adb shell'")

        // A stored empty string turns the custom command off; any other value is sent to the shell
        // as-is.
        val customCommand = prefs.getString(context.getString(R.string.key_setting_adb_custom_shell_command), "echo 'Success! ※\\(^o^)/※'")!!
        if (customCommand.isNotEmpty()) {
            writeToShell(customCommand)
        }

        if (packageCatalog.isEmpty()) {
            log("Retrieving installed packages...")
            refreshPackageCatalog()
            log("Successfully retrieved ${packageCatalog.size} packages.")
        }

        // A last recovery for a shell that returns no packages: one cycle-based reconnect, a fresh
        // shell, a 0.5 s pause, then one more catalog read. If it is still empty, initServer
        // fails.
        if (packageCatalog.isEmpty()) {
            log("ERROR: Shell not working - no packages retrieved")

            if (reconnectWithCycles(
                            maxAttempts = 1,
                            allowWirelessDebuggingCycles = enableFeatures
                    )
            ) {
                openShell()
                Thread.sleep(500)
                refreshPackageCatalog()
            }

            if (packageCatalog.isEmpty()) {
                log("ERROR: Cannot proceed without package list")
                connecting = false
                return false
            }
        }
        _ready.postValue(true)

        // Steps run in order: a shell preflight, the debloat list, a fresh catalog, the targets,
        // then the per-package loop. Each early outcome publishes its own result with a distinct
        // reason string.
        if (shouldRunDebloat) {
            val startTime = System.currentTimeMillis()
            var result: DebloatResult

            // Pre-flight verification: ensure shell is responsive
            val testOutput = runShellCommand("echo test")
            // An empty reply to "echo test" means runShellCommand timed out after 5 s.
            if (testOutput.isEmpty()) {
                log("ERROR: Debloat pre-flight failed - shell not responding")
                result =
                        DebloatResult(
                                appsRemoved = 0,
                                appsDisabled = 0,
                                startTimeMs = startTime,
                                success = false,
                                status = DebloatStatus.FAILED,
                                reason = "preflight_failed"
                        )
                publishResult(result)
            } else {
                val appsToRemoveWithDescriptions = loadDebloatList()
                if (appsToRemoveWithDescriptions.isEmpty()) {
                    log("Debloat list is empty. Skipping process.")
                    result =
                            DebloatResult(
                                    appsRemoved = 0,
                                    appsDisabled = 0,
                                    startTimeMs = startTime,
                                    success = true,
                                    status = DebloatStatus.NO_TARGETS,
                                    reason = "empty_debloat_list"
                            )
                    publishResult(result)
                } else if (!refreshPackageCatalog()) {
                    log("ERROR: Could not refresh package catalog from ADB shell.")
                    log("Please reconnect wireless debugging and try again.")
                    result =
                            DebloatResult(
                                    appsRemoved = 0,
                                    appsDisabled = 0,
                                    startTimeMs = startTime,
                                    success = false,
                                    status = DebloatStatus.FAILED,
                                    reason = "package_catalog_unavailable"
                            )
                    publishResult(result)
                } else {
                    var appsToRemove = calculatePackagesToRemove()

                    // An empty first pass gets one more catalog refresh and recalculation before
                    // the run is reported as having no targets.
                    if (appsToRemove.isEmpty()) {
                        log(
                                "No targets on first pass. Refreshing package list and retrying once..."
                        )
                        refreshPackageCatalog()
                        appsToRemove = calculatePackagesToRemove()
                    }

                    if (appsToRemove.isEmpty()) {
                        log("No installed packages found on the debloat list.")
                        result =
                                DebloatResult(
                                        appsRemoved = 0,
                                        appsDisabled = 0,
                                        startTimeMs = startTime,
                                        success = true,
                                        status = DebloatStatus.NO_TARGETS,
                                        reason = "no_removal_targets"
                                )
                        publishResult(result)
                    } else {
                        log("Found ${appsToRemove.size} packages to process...")

                        var processedCount = 0
                        var disabledCount = 0

                        // Security: Define allowed characters for package names
                        val SAFE_PACKAGE_PATTERN = Pattern.compile("^[a-zA-Z0-9_.]+$")

                        for (packageName in appsToRemove) {
                            // Security check: Validate package name
                            if (!SAFE_PACKAGE_PATTERN.matcher(packageName).matches()) {
                                log("SECURITY: Skipping invalid package name: $packageName")
                                continue
                            }

                            val packageInfo = appsToRemoveWithDescriptions[packageName]
                            val description = packageInfo?.description ?: ""
                            val isSystemApp = systemPackages.contains(packageName)

                            log(
                                    "Processing package: $packageName (isSystemApp: $isSystemApp)"
                            )

                            // Command chain: uninstall, disable, stop and clear the package
                            val command =
                                    buildString {
                                            append("(pm uninstall --user 0 $packageName; ")
                                            append("pm disable-user --user 0 $packageName; ") // Prevent respawn immediately
                                            append("am force-stop --user 0 $packageName; ") // Stop running processes
                                            append("pm clear --user 0 $packageName) ") // Remove data & cache
                                            append("> /dev/null 2>&1") // Suppress output
                                        }
                                        .toString()

                            // Execute command with timeout protection
                            var commandCompleted = false
                            if (shellWriter != null) {
                                // nanoTime makes the marker unique per package. The buffer is not
                                // cleared here, so an earlier package's marker cannot end this
                                // wait.
                                val marker = "CMD_DONE_${System.nanoTime()}"
                                writeToShell("$command; echo $marker")

                                val deadline = System.currentTimeMillis() + 15_000L
                                while (System.currentTimeMillis() < deadline) {
                                    Thread.sleep(100L)
                                    val output = synchronized(outputBuffer) { outputBuffer.readText() }
                                    // The shell echoes the typed line, which itself contains "echo
                                    // <marker>". Searching only after that text matches the
                                    // printed marker and not the echoed command.
                                    if ("$marker" !in output.substringAfter("echo $marker")) continue
                                    commandCompleted = true
                                    break
                                }

                                if (!commandCompleted) {
                                    log("⚠️ Timed out waiting for command: $command")
                                }
                            } else {
                                log("ERROR: Shell disconnected - cannot execute: $command")
                            }

                            // A timed-out or unsent command is only logged. The package is still
                            // counted and recorded below.
                            if (!commandCompleted) {
                                log("⚠️ Command timed out for package: $packageName")
                            }

                            // This counts commands issued, not confirmed removals.
                            processedCount++

                            val action = ActionType.UNINSTALL
                            val timestamp = System.currentTimeMillis()

                            // Resolve the display name from the assets map
                            val appInfo =
                                AppLabelResolver.loadAppInfo(
                                    context,
                                    packageName,
                                    packageInfo,
                                    null
                                )

                            // Display name comes from AppLabelResolver.loadAppInfo, which receives
                            // the list entry, or null when the package has no entry.
                            val displayAppName = appInfo.name

                            val record =
                                    RestorationRecord(
                                            packageName = packageName,
                                            actionType = action,
                                            timestamp = timestamp,
                                            description = description,
                                            appName = displayAppName,
                                            isSystemApp = isSystemApp
                                    )

                            // Read, change and save once per package. Any older record for the
                            // same package is removed first, so the history holds at most one
                            // record per package, the newest.
                            val history =
                                    (RestorationHistory.loadHistory(context) as List<RestorationRecord>)
                                            .toMutableList()
                            history.removeAll {
                                it.packageName == packageName
                            }
                            history.add(record)
                            RestorationHistory.saveHistory(context, ArrayList(history))

                            Log.d(
                                    "RestorationManager",
                                    "Logged action: ${action} on $packageName (isSystemApp: $isSystemApp)"
                            )

                            // Incremented on the same path as processedCount, so at the end of the
                            // loop both counts are equal.
                            disabledCount++
                            log("✅ Processed: $packageName")
                        }

                        result =
                                DebloatResult(
                                        appsRemoved = processedCount,
                                        appsDisabled = disabledCount,
                                        startTimeMs = startTime,
                                        success = true,
                                        status = DebloatStatus.SUCCESS,
                                        reason = "completed"
                                )
                        log(
                                "Finished processing all packages. Success notifications incoming..."
                        )
                        publishResult(result)
                    }
                }
            }

            // Only the preflight_failed and package_catalog_unavailable outcomes are failures.
            // Both empty-target outcomes count as success and continue.
            if (!result.success) {
                log("ERROR: Debloat process failed. Aborting initServer.")
                _ready.postValue(false)
                connecting = false
                return false
            }

            // Switches wireless debugging off only with WRITE_SECURE_SETTINGS on API 30 and later.
            // The 3 s sleep gives the setting change time to take effect before returning.
            if (disableWirelessAfterDebloat) {
                wirelessDisablePending = true
                if (context.checkSelfPermission(Manifest.permission.WRITE_SECURE_SETTINGS) ==
                                PackageManager.PERMISSION_GRANTED &&
                                Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                ) {
                    log("Turning off wireless debugging, please wait...")
                    if (isWirelessDebuggingEnabled()) {
                        log("Turning off wireless debugging...")
                        Settings.Global.putInt(context.contentResolver, "adb_wifi_enabled", 0)
                        Thread.sleep(3000)
                    }
                    log("Wireless debugging disabled.")
                }
            }
        }
        connecting = false
        // Both branches return true; only the final log line differs.
        if (shouldRunDebloat) {
            log("Debloat complete. You may close the app.")
            return true
        } else {
            log("Connection ready.")
            return true
        }
    }

    /**
     * Blocks without a timeout until adb_wifi_enabled reads 1, polling once a second. Without the
     * permission, that waits on the user. Discovery is reset after self-enabling only when it has
     * no port and no resolve pending.
     */
    private fun ensureWirelessDebuggingEnabled(hasSecureSettings: Boolean) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return

        if (!isWirelessDebuggingEnabled()) {
            if (hasSecureSettings) {
                log("Wireless debugging is off. Enabling via secure settings...")
                Settings.Global.putInt(context.contentResolver, "adb_wifi_enabled", 1)
                Thread.sleep(2000)
                if (AdbDnsDiscovery.adbPort == null && !AdbDnsDiscovery.pendingResolves.get()) {
                    AdbDnsDiscovery.resetDiscovery()
                }
            } else {
                log("Wireless debugging is not enabled!")
                log("Settings -> Developer options -> Wireless debugging")
            }
            log("Waiting for wireless debugging...")
            while (!isWirelessDebuggingEnabled()) {
                Thread.sleep(1000)
            }
        }
    }

    /**
     * The pre-R counterpart. It sets adb_enabled when allowed and waits 5 s, then blocks, polling
     * once a second, until the setting reads 1.
     */
    private fun ensureUsbDebuggingEnabled(hasSecureSettings: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) return
        if (hasSecureSettings &&
                        Settings.Global.getInt(context.contentResolver, "adb_enabled", 0) != 1
        ) {
            log("Turning on USB debugging...")
            Settings.Global.putInt(context.contentResolver, "adb_enabled", 1)
            Thread.sleep(5000)
        }
        if (Settings.Global.getInt(context.contentResolver, "adb_enabled", 0) != 1) {
            log("USB debugging is not enabled!")
            log("Settings -> Developer options -> USB debugging")
            log("Waiting for USB debugging...")
            while (Settings.Global.getInt(context.contentResolver, "adb_enabled", 0) != 1) {
                Thread.sleep(1000)
            }
        }
    }

    /**
     * Clears mobile_data_always_on only when the app holds the permission and the setting is 1,
     * then sleeps 3 s so the change can take effect.
     */
    private fun disableMobileDataFeatures() {
        if (context.checkSelfPermission(Manifest.permission.WRITE_SECURE_SETTINGS) ==
                        PackageManager.PERMISSION_GRANTED &&
                        Settings.Global.getInt(
                                context.contentResolver,
                                "mobile_data_always_on",
                                0
                        ) == 1
        ) {
            log("Disabling 'Mobile data always on'...")
            Settings.Global.putInt(context.contentResolver, "mobile_data_always_on", 0)
            Thread.sleep(3000)
        }
    }

    /**
     * Polls AdbDnsDiscovery.adbPort every 200 ms and returns the first non-null value, even one
     * equal to a port that already failed. It returns null once timeoutMs passes.
     */
    private fun awaitAdbPort(timeoutMs: Long): Int? {
        log("Awaiting ADB port discovery (${timeoutMs / 1000}s)...")
        val deadline = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < deadline) {
            val port = AdbDnsDiscovery.adbPort
            if (port != null) {
                log("ADB port discovered: $port")
                return port
            }
            Thread.sleep(200)
        }
        log("ADB port discovery timed out")
        return null
    }

    /**
     * Like awaitAdbPort, but over a fixed 8 s window and accepting only a port different from
     * previousPort. Null means none appeared.
     */
    private fun awaitPortChange(previousPort: Int): Int? {
        val deadline = System.currentTimeMillis() + 8000L
        while (System.currentTimeMillis() < deadline) {
            val port = AdbDnsDiscovery.adbPort
            if (port != null && port != previousPort) {
                log("ADB port changed: $previousPort -> $port")
                return port
            }
            Thread.sleep(200)
        }
        log("ADB port did not change within ${8000L / 1000}s")
        return null
    }

    /**
     * STANDARD mode returns installed packages whose normalized risk level is "Recommended" and
     * that SafetyPolicy marks auto-selectable. CUSTOM mode adds "Custom" entries and the user's
     * own picks, then subtracts the preservation set. In STANDARD mode the preservation set is not
     * applied. Packages missing from the debloat list pass a null removal value to the normalizer.
     */
    private fun calculatePackagesToRemove(): List<String> {
        val debloatList = loadDebloatList()
        val removalMode = prefs.getString("removal_mode", "STANDARD") ?: "STANDARD"
        if (packageCatalog.isEmpty()) {
            refreshPackageCatalog()
        }
        if (packageCatalog.isEmpty()) {
            log("calculatePackagesToRemove: no shell package catalog available.")
            return emptyList()
        }
        // Caches the system-app lookup per package name
        val systemAppCache = LinkedHashMap<String, Boolean>()
        // Each package's system flag is computed once per call and reused by all three filters.
        val isSystemApp: (String) -> Boolean = { packageName ->
            systemAppCache.getOrPut(packageName) { systemPackages.contains(packageName) }
        }
        val installed = packageCatalog.toSet()
        val customPackages: Set<String> = prefs.getStringSet("custom_package_list", emptySet()) ?: emptySet()

        // For example, with installed {a, b, c}, where a is "Recommended" and b is "Custom" (both
        // auto-selectable): STANDARD returns {a}, and CUSTOM with preservation {b} also returns
        // {a}.
        val recommended =
                installed
                        .filter { packageName ->
                            SafetyPolicy.normalizeRiskLevel(debloatList[packageName]?.removal)
                                    .equals("Recommended", ignoreCase = true) &&
                                    SafetyPolicy.isAutoSelectable(
                                            packageName,
                                            SafetyPolicy.normalizeRiskLevel(debloatList[packageName]?.removal),
                                            isSystemApp(packageName)
                                    )
                        }
                        .toSet()
        val custom =
                installed
                        .filter { packageName ->
                            SafetyPolicy.normalizeRiskLevel(debloatList[packageName]?.removal)
                                    .equals("Custom", ignoreCase = true) &&
                                    SafetyPolicy.isAutoSelectable(
                                            packageName,
                                            SafetyPolicy.normalizeRiskLevel(debloatList[packageName]?.removal),
                                            isSystemApp(packageName)
                                    )
                        }
                        .toSet()
        // User picks count only if still installed and still auto-selectable, whatever their risk
        // level.
        val additional =
                customPackages
                        .filter { packageName ->
                            installed.contains(packageName) &&
                                    SafetyPolicy.isAutoSelectable(
                                            packageName,
                                            SafetyPolicy.normalizeRiskLevel(debloatList[packageName]?.removal),
                                            isSystemApp(packageName)
                                    )
                        }
                        .toSet()

        // Drop stored custom packages that are no longer applicable
        val storedCustom: Set<String> = prefs.getStringSet("custom_package_list", emptySet()) ?: emptySet()
        // additional is a subset of the stored set, so a size difference means some entries were
        // dropped. The trimmed set is written back: stored {a, b, c} with only a still applicable
        // becomes {a}.
        if (additional.size != storedCustom.size) {
            prefs.edit().putStringSet("custom_package_list", additional).apply()
        }
        val preservation: Set<String> = prefs.getStringSet("preservation_list", emptySet()) ?: emptySet()

        val isCustomMode = removalMode == "CUSTOM"
        val combined = if (isCustomMode) recommended + custom + additional else recommended
        val packagesToRemove = if (isCustomMode) combined - preservation else combined
        log(
                "calculatePackagesToRemove: mode=$removalMode, debloatList=${debloatList.size}, installed=${packageCatalog.size}, recommended=${recommended.size}, custom=${custom.size}, additional=${additional.size}, preservationApplied=${if (isCustomMode) preservation.size else 0}"
        )
        return packagesToRemove.toList()
    }

    // Resolves the host to connect to: the discovered host, else the local IPv4 address
    fun resolveHostAddress(): String {
        var instance = AdbDnsDiscovery.getInstance(context, context.getSystemService(Context.NSD_SERVICE) as NsdManager)
        return AdbDnsDiscovery.resolvedHost ?: instance.localIpv4Address() ?: "127.0.0.1"
    }

    /**
     * Writes to logcat and appends "* msg" to the buffer under its lock. runShellCommand clears
     * the buffer, which also erases earlier log lines.
     */
    fun log(msg: String) {
        synchronized(outputBuffer) {
            Log.d("DEBUG", msg)
            if (outputBuffer.exists()) {
                outputBuffer.appendText("* " + msg + System.lineSeparator())
            }
        }
    }

    /**
     * Writes DEBLOAT_STATS, DEBLOAT_RESULT and DEBLOAT_COMPLETE lines to the buffer, then stores
     * the result in lastResult. The battery and storage figures are fixed multiples of
     * appsRemoved: 4 removals give battery=20 and storage=200. The duration is whole seconds,
     * truncated.
     */
    private fun publishResult(result: DebloatResult) {
        val elapsedSeconds = ((System.currentTimeMillis() - result.startTimeMs) / 1000).toInt()
        val batteryProxy = result.appsRemoved * 5
        val storageProxy = result.appsRemoved * 50
        log(
                "DEBLOAT_STATS: removed=${result.appsRemoved} disabled=${result.appsDisabled} battery=$batteryProxy storage=$storageProxy duration=$elapsedSeconds"
        )
        log("DEBLOAT_RESULT: status=${result.status.name} success=${result.success} reason=${result.reason}")
        log("DEBLOAT_COMPLETE")
        lastResult = result
    }

    /**
     * Requires WRITE_SECURE_SETTINGS and API 30 or later, otherwise it does nothing. It runs off
     * (if on), on, off, on with 3 s pauses, so about 9 to 12 s, and always leaves wireless
     * debugging enabled.
     */
    private fun cycleWirelessDebugging() {
        if (context.checkSelfPermission(Manifest.permission.WRITE_SECURE_SETTINGS) ==
                        PackageManager.PERMISSION_GRANTED &&
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
        ) {
            log("Cycling wireless debugging, please wait...")
            if (isWirelessDebuggingEnabled()) {
                log("Turning off wireless debugging...")
                Settings.Global.putInt(context.contentResolver, "adb_wifi_enabled", 0)
                Thread.sleep(3000)
            }
            log("Turning on wireless debugging...")
            Settings.Global.putInt(context.contentResolver, "adb_wifi_enabled", 1)
            Thread.sleep(3000)
            log("Turning off wireless debugging...")
            Settings.Global.putInt(context.contentResolver, "adb_wifi_enabled", 0)
            Thread.sleep(3000)
            log("Turning on wireless debugging...")
            Settings.Global.putInt(context.contentResolver, "adb_wifi_enabled", 1)
            Thread.sleep(3000)
        }
    }

    /**
     * Returns at most one entry, built from lastAdbPort, and only while the connection reports
     * itself connected.
     */
    fun getConnectedDevices(): List<String> {
        if (!adbConnection.isConnected) return emptyList()
        val port = lastAdbPort
        return listOf(if (port != null) "localhost:$port" else "connected")
    }


    /**
     * The default of -1 and any non-positive value map to null, as does any exception from the
     * settings read. Before API 30 it always returns null.
     */
    private fun getAdbWifiPort(): Int? {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return null
        return try {
            val port = Settings.Global.getInt(context.contentResolver, "adb_wifi_port", -1)
            if (port > 0) port else null
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Sets the timeout in milliseconds before connecting. Success is either a true return from
     * connect or a connection that reports itself connected afterwards, and it updates
     * lastAdbPort. A pairing requirement is logged separately; every other exception is logged and
     * turned into false.
     */
    private fun connectAdb(port: Int, timeoutMs: Long): Boolean {
        return try {
            adbConnection.timeoutMs = timeoutMs
            adbConnection.timeUnit = TimeUnit.MILLISECONDS
            val connected = adbConnection.connect(port, resolveHostAddress())
            if (connected || adbConnection.isConnected) {
                lastAdbPort = port
                true
            } else {
                false
            }
        } catch (_: PairingRequiredException) {
            log("Pairing required before ADB connect (port=$port)")
            false
        } catch (e: Exception) {
            log("ADB connect failed (port=$port): ${e.message}")
            false
        }
    }

    /**
     * Attempts reconnection with wireless debugging cycles.
     */
    private fun reconnectWithCycles(maxAttempts: Int = 3, allowWirelessDebuggingCycles: Boolean): Boolean {
        if (!allowWirelessDebuggingCycles) {
            log("Skipping wireless debugging cycle - not allowed for this attempt")
            return false
        }
        if (context.checkSelfPermission(Manifest.permission.WRITE_SECURE_SETTINGS) !=
                        PackageManager.PERMISSION_GRANTED) {
            log("⚠️ Cannot auto-reconnect - permission not granted")
            log("Please verify: Settings → Developer Options → Wireless Debugging is ON")
            log("If the connection was lost, you may need to re-pair the device")
            return false
        }

        for (attempt in 1..maxAttempts) {
            log("🔄 Reconnection attempt $attempt of $maxAttempts...")

            // Reset discovery
            AdbDnsDiscovery.adbPort = null
            // With the port cleared, only a port found after this cycle can satisfy the wait
            // below.
            AdbDnsDiscovery.lastStartTime = null

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                cycleWirelessDebugging()
            }

            val startTime = System.currentTimeMillis()
            val timeoutMs = 10_000L

            while (System.currentTimeMillis() < startTime + timeoutMs) {
                val now = System.currentTimeMillis()
                val stableSinceStart = startTime + 3_000L
                if (now >= stableSinceStart &&
                                !AdbDnsDiscovery.pendingResolves.get() &&
                                AdbDnsDiscovery.adbPort != null
                ) {
                    log("DNS discovery found port: ${AdbDnsDiscovery.adbPort}")
                    break
                }
                // If the loop times out, the port read below may still be non-null when discovery
                // set it within the first 3 s.
                Thread.sleep(500)
            }

            val port = AdbDnsDiscovery.adbPort
            if (port == null) {
                log("Attempt $attempt: No ADB port discovered")
                continue
            }

            log("Attempt $attempt: Connecting to localhost:$port...")
            try {
                // The old connection is closed and cleared under the connection's lock, and close
                // failures are ignored, so the connect starts clean.
                synchronized(adbConnection.lock) {
                    adbConnection.connection?.close()
                    adbConnection.connection = null
                }
            } catch (_: Exception) {}

            val connected = connectAdb(
                    port = port,
                    timeoutMs = 20_000L
            )
            if (connected) {
                if (openShell()) {
                    log("✅ Reconnected! Shell ready.")
                    return true
                } else {
                    log("Attempt $attempt: Connected but shell failed to open")
                }
            } else {
                log("Attempt $attempt: Connection timed out")
            }
        }

        log("❌ All reconnection attempts failed")
        return false
    }

    private fun isWirelessDebuggingEnabled(): Boolean =
        Settings.Global.getInt(context.contentResolver, "adb_wifi_enabled", 0) == 1

    // Persistent shell management
    private fun openShell(): Boolean = try {
        // Detach any existing reader and close any previous streams to avoid blocking reads.
        shellJob?.cancel()
        shellReady = false
        try { shellStream?.close() } catch (_: Exception) {}
        shellStream = null
        shellSession = null
        shellWriter = null
        // Use a fresh generation for the new reader.
        shellGeneration++
        val generation = shellGeneration

        val stream = adbConnection.openShell()
        shellStream = stream
        shellSession = ShellStream().also { it.stream = stream }
        shellWriter = AdbOutputStream(stream)

        // Start the reader for this generation.
        val session = shellSession!!
        shellJob?.cancel()
        // The reader gets this server and the generation captured above, so its output handling is
        // tied to this stream and not to a later replacement.
        shellJob = ioScope.launch { ShellOutputReader(session, this@AdbDebloatServer, generation, null).invokeSuspend(Unit) }
        true
    } catch (e: Exception) {
        log("Failed to open ADB shell stream: ${e.message}")
        false
    }

    /**
     * True only when the connection is up, the stream exists and is open, and a writer is set. A
     * null stream compares unequal to false.
     */
    fun isShellConnected(): Boolean = adbConnection.isConnected && shellStream?.isClosed == false && shellWriter != null

    /**
     * Reads installed packages, then system packages, through runShellCommand, which clears the
     * buffer each time. Both fields change only if the installed list is non-empty. An empty
     * system list is still accepted, leaving systemPackages empty.
     */
    fun refreshPackageCatalog(): Boolean {
        if (!isShellConnected()) {
            log("Package catalog refresh skipped: shell is not connected.")
            return false
        }
        val installed =
                if (isShellConnected()) {
                    val packages = cleanPackageList(runShellCommand("pm list packages"))
                    Log.d("LADB_PACKAGES", "Found ${packages.size} packages.")
                    packages
                } else {
                    emptyList()
                }
        if (installed.isEmpty()) {
            log("Package catalog refresh returned 0 installed packages.")
            return false
        }
        val systemList =
                if (isShellConnected()) {
                    cleanPackageList(runShellCommand("pm list packages -s"))
                } else {
                    emptyList()
                }

        val newInstalled = installed
        val newSystem = systemList.toSet()

        packageCatalog = newInstalled

        systemPackages = newSystem

        log("Refreshed package catalog from shell: installed=${packageCatalog.size} system=${systemPackages.size}")
        return true
    }

    /**
     * Parses assets/packages.json into a map from package name to PackageInfo. Only an IOException
     * while reading is caught and gives an empty map; malformed JSON throws out of Gson to the
     * caller.
     */
    fun loadDebloatList(): Map<String, PackageInfo> {
        val mapType = TypeToken.getParameterized(
            Map::class.java,
            String::class.java,
            PackageInfo::class.java
        )
        val json = try {
            context.assets.open("packages.json").bufferedReader().use { it.readText() }
        } catch (e: IOException) {
            e.printStackTrace()
            log("Error: Could not read packages.json from assets.")
            return emptyMap()
        }
        return Gson().fromJson(json, mapType.type)
    }

    fun runShellCommand(cmd: String): List<String> {
        // The buffer is cleared first, so the search below only sees output from this command,
        // plus any log lines written meanwhile.
        synchronized(outputBuffer) { outputBuffer.writeText("") }
        val marker = "END_OF_COMMAND_LADB"
        val fullCommand = "$cmd; echo $marker"

        writeToShell(fullCommand)

        val result = mutableListOf<String>()
        val timeoutMs = 5_000L
        val deadline = System.currentTimeMillis() + timeoutMs

        // Polls every 100 ms for up to 5 s. The marker is searched only after the echoed command
        // line, which contains it too. For "pm list packages; echo END_OF_COMMAND_LADB" followed
        // by "package:a", "package:b" and the marker, the result is ["package:a", "package:b"].
        while (System.currentTimeMillis() < deadline) {
            Thread.sleep(100)
            val content = synchronized(outputBuffer) { outputBuffer.readText() }
            if (marker in content.substringAfter(fullCommand)) {
                // Keep the output after the echoed command, without the marker
                val output = content.substringAfter(fullCommand).replace(marker, "").lines()
                result.addAll(output.filter { it.isNotBlank() })
                return result
            }
        }

        // Callers treat an empty list as failure: the preflight fails and the catalog refresh
        // returns false. With no writer, nothing is sent and this is reached after the full 5 s.
        log("⚠️ Timed out waiting for command: $cmd")
        return emptyList()
    }

    /**
     * Silently does nothing without a writer. println ends the line so the shell runs it, and
     * flush pushes it out at once. The PrintStream is never closed, because closing it would also
     * close the shared writer.
     */
    private fun writeToShell(msg: String) {
        val writer = shellWriter ?: return

        val printStream = PrintStream(writer)
        printStream.println(msg)
        printStream.flush()
    }
}
