package setup

import android.app.Application
import android.content.Context
import android.net.nsd.NsdManager
import android.os.Build
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.preference.PreferenceManager
import app.adb.AdbDebloatServer
import app.adb.AdbDnsDiscovery
import com.drarolor.antistatic.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.model.OptimizationProgress
import model.DebloatStats

class SetupViewModel(application: Application) : AndroidViewModel(application) {

    // ----------------------------
    // Mutable state (backing fields)
    // ----------------------------
    var startTime: Long = 0
    /**
     * DebloatMonitor measures run time from startTime against timeoutMs. It raises timeoutMs in
     * place, capped at 1 800 000 ms.
     */
    var timeoutMs: Long = 0

    val debloatFlagLiveData = MutableLiveData<Boolean>()

    // ----------------------------
    // Public LiveData (read-only)
    // ----------------------------
    val debloatFlagView: LiveData<Boolean> get() = debloatFlagLiveData
    val statusLiveData = MutableLiveData<Boolean>()

    val prefs = PreferenceManager.getDefaultSharedPreferences(application.applicationContext)
    val connectionClient = AdbDebloatServer.getInstance(getApplication<Application>().applicationContext)

    // Setup stage & pairing flag (read stage via stageView)
    val stageLiveData = MutableLiveData(ProcessState.IDLE)
    val stageView: LiveData<ProcessState> get() = stageLiveData
    /**
     * InitialDelayJob starts AutoDebloatJob only while this is not true. DebloatMonitor resets it
     * to false when a run finishes.
     */
    val pairingFlagLiveData = MutableLiveData(false)
    val pairingFlagView: LiveData<Boolean> get() = pairingFlagLiveData
    val pairingPortLiveData = MutableLiveData<Int?>(null)
    val pairingPortView: LiveData<Int?> get() = pairingPortLiveData

    // Parsed debloat stats
    val resultLiveData = MutableLiveData<DebloatStats>()
    val resultView: LiveData<DebloatStats> get() = resultLiveData

    /**
     * DebloatMonitor sets this true when the timeout cap is reached. Normal completion leaves it
     * unchanged.
     */
    val pairedLiveData = MutableLiveData(false)
    val pairedView: LiveData<Boolean> get() = pairedLiveData

    // Current timeout in ms, updated when it gets extended
    val aliveTimeLiveData = MutableLiveData(0L)
    val aliveTimeView: LiveData<Long> get() = aliveTimeLiveData

    // Access confirmed for this device, and the counts the results cards show
    val accessGranted = MutableLiveData<Boolean>()
    val progress = MutableLiveData<OptimizationProgress>()

    // Grace period to allow main output buffer to catch final stats
    val completionGraceMs = 8_000L

    // Dynamic timeout controls
    val extensionStepMs = 60_000L   // 60s per extension

    init {
        // Discovery results live in the AdbDnsDiscovery companion, so the watcher and the
        // discovery listener share the same port values.
        val mdns = AdbDnsDiscovery.getInstance(application.applicationContext, application.applicationContext.getSystemService(Context.NSD_SERVICE) as NsdManager);
        // Start the pairing port watcher, then ADB discovery
        viewModelScope.launch(Dispatchers.Default) { PairingPortWatcher(this@SetupViewModel).run() }
        // If this instance is already discovering, startDiscovery only logs and returns.
        mdns.startDiscovery("_adb-tls-connect._tcp")
    }

    /**
     * Pairing is needed only on Android 11 (R) and later, and only until pref_is_paired is stored
     * true, as PairingJob does on success.
     */
    fun needsToPair(): Boolean {
        val key = getApplication<Application>().applicationContext.getString(R.string.pref_is_paired)
        val paired = prefs.getBoolean(key, false)
        return !paired && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
    }
}
