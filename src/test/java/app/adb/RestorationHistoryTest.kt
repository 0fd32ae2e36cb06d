/*
 * Runs under Robolectric, so RestorationHistory reads and writes real files in the test
 * application's storage.
 */
package app.adb

import org.robolectric.RuntimeEnvironment
import com.drarolor.antistatic.models.ActionType
import com.drarolor.antistatic.models.RestorationRecord
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RestorationHistoryTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun savedRecordsComeBackAsRecords() {
        val record = RestorationRecord("com.facebook.services", ActionType.UNINSTALL, 42L, "Runs in the background.")
        // Saving a one-record list and loading it back gives an equal list whose element is a
        // RestorationRecord with its appName intact.
        RestorationHistory.saveHistory(context, arrayListOf(record))
        val loaded = RestorationHistory.loadHistory(context)
        assertEquals(listOf(record), loaded)
        assertEquals("com.facebook.services", (loaded[0] as RestorationRecord).appName)
    }

    @Test
    fun aMissingOrBrokenFileGivesAnEmptyHistory() {
        // The first load relies on no history file existing yet. The second overwrites
        // restore_history.json in filesDir with broken JSON. Both loads must give an empty history
        // rather than throw.
        assertTrue(RestorationHistory.loadHistory(context).isEmpty())
        File(context.filesDir, "restore_history.json").writeText("{not json")
        assertTrue(RestorationHistory.loadHistory(context).isEmpty())
    }
}
