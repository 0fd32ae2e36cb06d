/*
 * Checks under Robolectric that the application object is the app's own App class and that
 * starting it registers exactly these three notification channels, each with its expected
 * importance.
 */
package com.drarolor.antistatic

import android.app.NotificationManager
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppTest {
    @Test
    fun startCreatesTheThreeNotificationChannels() {
        val app = RuntimeEnvironment.getApplication()
        assertEquals(App::class.java, app::class.java)
        val manager = app.getSystemService(NotificationManager::class.java)!!
        // Mapping each id to its importance lets one map comparison catch a missing channel, an
        // extra one or one with the wrong importance.
        val channels = manager.notificationChannels.associate { it.id to it.importance }
        assertEquals(
            mapOf(
                "antistatic_channel" to NotificationManager.IMPORTANCE_DEFAULT,
                "antistatic_update_channel" to NotificationManager.IMPORTANCE_HIGH,
                "antistatic_pairing_channel" to NotificationManager.IMPORTANCE_HIGH,
            ),
            channels,
        )
    }
}
