package setup

import android.util.Log
import kotlinx.coroutines.delay
import model.DebloatStats

class DebloatMonitor(private val viewModel: SetupViewModel) {
    suspend fun run() {
        var completed = false
        // Mark the moment completion is first seen, so we can wait a grace period
        var firstCompletionSeenAt: Long? = null
        var stats: DebloatStats? = null
        // Polls once a second while the stage is RUNNING; any other stage value set elsewhere ends
        // the loop.
        while (viewModel.stageView.value == ProcessState.RUNNING) {
            val now = System.currentTimeMillis()
            val alive = now - viewModel.startTime
            // A failed read counts as empty output, so the loop simply tries again on the next
            // tick.
            var out = try { viewModel.connectionClient.outputBuffer.readText() } catch (_: Exception) { "" }
            // The completed flag means stats are parsed once, from the first output containing the
            // marker, even if later reads hold more.
            if (!completed && out.contains("DEBLOAT_COMPLETE")) {
                // The stats line has a fixed format, so a regex extracts the values
                val match = Regex("DEBLOAT_STATS: removed=(\\d+) disabled=(\\d+) battery=(\\d+) storage=(\\d+) duration=(\\d+)").find(out)
                // A missing stats line gives a default DebloatStats. A number that fails
                // toIntOrNull, such as one beyond Int range, becomes 0.
                stats = if (match != null) {
                    DebloatStats(
                        match.groupValues[1].toIntOrNull() ?: 0,
                        match.groupValues[2].toIntOrNull() ?: 0,
                        match.groupValues[3].toIntOrNull() ?: 0,
                        match.groupValues[4].toIntOrNull() ?: 0,
                        match.groupValues[5].toIntOrNull() ?: 0
                    )
                } else {
                    DebloatStats()
                }
                firstCompletionSeenAt = now
                completed = true
            }

            val pairingLiveData = viewModel.pairingFlagLiveData
            val stateLiveData = viewModel.stageLiveData

            // After completion is signaled, wait a few seconds for the main output to catch up
            if (completed && firstCompletionSeenAt != null && now - firstCompletionSeenAt >= viewModel.completionGraceMs) {
                viewModel.resultLiveData.value = stats ?: DebloatStats()
                stateLiveData.value = ProcessState.COMPLETED
                pairingLiveData.value = false
                break
            }

            // If not completed and we reached timeout, try extending up to the cap or finish
            if (!completed && alive >= viewModel.timeoutMs) {
                // Example: a 120 000 ms timeout with a 60 000 ms step grows to 180 000, then 240
                // 000, and never past 1 800 000 ms. At the cap the run ends as COMPLETED with
                // pairedLiveData true and no stats.
                if (viewModel.timeoutMs < 1_800_000L) {
                    viewModel.timeoutMs = (viewModel.timeoutMs + viewModel.extensionStepMs).coerceAtMost(1_800_000L)
                    viewModel.aliveTimeLiveData.value = viewModel.timeoutMs
                    Log.d("AntiStatic", "Extended timeout to ${viewModel.timeoutMs/1000}s")
                } else {
                    // Safety cap reached; finish as timeout
                    viewModel.pairedLiveData.value = true
                    stateLiveData.value = ProcessState.COMPLETED
                    pairingLiveData.value = false
                    break
                }
            }
            delay(1000)
        }
    }
}
