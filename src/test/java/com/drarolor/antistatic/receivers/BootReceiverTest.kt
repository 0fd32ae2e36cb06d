/*
 * Calls BootReceiver.onReceive directly, after setting the build number stored in default shared
 * preferences, then reads notification 1 through Robolectric's notification shadow. A stored value
 * that differs from Build.DISPLAY, with the boot action, leads to the update notice on the update
 * channel, and tapping it opens MainActivity. A matching build, or an action other than boot,
 * posts nothing.
 */
package com.drarolor.antistatic.receivers

import android.app.NotificationManager
import android.content.Intent
import android.os.Build
import androidx.preference.PreferenceManager
import com.drarolor.antistatic.Hosts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BootReceiverTest {
    private val notifications = shadowOf(Hosts.context.getSystemService(NotificationManager::class.java))

    @Test
    fun bootAfterASystemUpdatePostsTheUpdateNotice() {
        // Any stored value unlike Build.DISPLAY stands for an earlier build, which the second test
        // contrasts by storing Build.DISPLAY itself.
        PreferenceManager.getDefaultSharedPreferences(Hosts.context).edit().putString("last_build_number", "older-build").commit()
        BootReceiver().onReceive(Hosts.context, Intent(Intent.ACTION_BOOT_COMPLETED))
        val notice = notifications.getNotification(1)
        assertEquals("antistatic_update_channel", notice.channelId)
        assertEquals("System Update Detected", shadowOf(notice).contentTitle)
        assertEquals(
            "com.drarolor.antistatic.views.MainActivity",
            shadowOf(notice.contentIntent).savedIntent.component!!.className
        )
    }

    @Test
    fun bootOnTheOptimisedBuildOrAnotherActionPostsNothing() {
        PreferenceManager.getDefaultSharedPreferences(Hosts.context).edit().putString("last_build_number", Build.DISPLAY).commit()
        BootReceiver().onReceive(Hosts.context, Intent(Intent.ACTION_BOOT_COMPLETED))
        // The stored build is removed, so it no longer matches Build.DISPLAY, and only the
        // screen-on action explains why no notice appears.
        PreferenceManager.getDefaultSharedPreferences(Hosts.context).edit().remove("last_build_number").commit()
        BootReceiver().onReceive(Hosts.context, Intent(Intent.ACTION_SCREEN_ON))
        // This one assertion covers both calls: neither the matching boot nor the screen-on action
        // posted notification 1.
        assertNull(notifications.getNotification(1))
    }
}
