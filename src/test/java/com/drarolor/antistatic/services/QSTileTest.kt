/*
 * Checks that a click on QSTile asks the Quick Settings system service to start an activity, and
 * that the PendingIntent it hands over opens MainActivity in a new task.
 */
package com.drarolor.antistatic.services

import android.app.PendingIntent
import android.content.Intent
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class QSTileTest {
    @Test
    fun tileClickOpensTheMainScreenInANewTask() {
        val tile = Robolectric.buildService(QSTile::class.java).create().get()
        // The system's Quick Settings service, which hands the tile its PendingIntent to start.
        var started: PendingIntent? = null
        val system = Class.forName("android.service.quicksettings.IQSService")
        // A dynamic proxy for the hidden IQSService interface goes into the tile's mService field.
        // It keeps the second argument of startActivity and returns null for every call.
        ReflectionHelpers.setField(tile, "mService", Proxy.newProxyInstance(system.classLoader, arrayOf(system)) { _, method, args ->
            if (method.name == "startActivity") started = args[1] as PendingIntent
            null
        })
        tile.onClick()
        val intent = shadowOf(started).savedIntent
        assertEquals("com.drarolor.antistatic.views.MainActivity", intent.component!!.className)
        // Masking with the flag tests only that bit, so other flags on the intent do not affect
        // the result.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
    }
}
