package setup

import android.app.Application
import android.content.Intent
import com.drarolor.antistatic.services.DebloatService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Starts an optimisation run, unless one is running: the stage becomes RUNNING, DebloatService
 * does the work, and DebloatMonitor follows it until it completes.
 */
class AutoDebloatJob(private val viewModel: SetupViewModel) {
    suspend fun run() = withContext(Dispatchers.Main) {
        if (viewModel.stageView.value == ProcessState.RUNNING) return@withContext
        val app = viewModel.getApplication<Application>()
        // The monitor must not find the last run's completion marker.
        val buffer = viewModel.connectionClient.outputBuffer
        synchronized(buffer) { buffer.writeText("") }
        viewModel.startTime = System.currentTimeMillis()
        viewModel.timeoutMs = 120_000L
        viewModel.aliveTimeLiveData.value = viewModel.timeoutMs
        viewModel.stageLiveData.value = ProcessState.RUNNING
        app.startForegroundService(
            Intent(app, DebloatService::class.java).setAction("com.drarolor.antistatic.START_DEBLOAT")
        )
        DebloatMonitor(viewModel).run()
    }
}
