/*
 * Runs under Robolectric. The four lambdas append a line to outcomes, so each test compares the
 * order of handlers that ran, with their arguments.
 */
package app.pool

import app.adb.BindingStatus
import app.adb.DeviceBindingFailureListener
import com.drarolor.antistatic.Hosts
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DeviceBindingManagerTest {
    private val outcomes = mutableListOf<String>()
    private val success: (Any?) -> Any? = { outcomes += "proceed"; Unit }
    private val fallback: (Any?) -> Any? = { outcomes += "other device ${(it as BindingStatus).activeDeviceLabel}"; Unit }
    private val complete: (Any?) -> Any? = { outcomes += "wait until ${(it as BindingStatus).nextSwitchEligibleAt}"; Unit }
    private val failure: (Any?) -> Any? = { outcomes += "fail: $it"; Unit }

    @Test
    fun eachBindingAnswerHasItsOwnOutcome() {
        // "active" calls success, "other_device" calls fallback with the device label,
        // "switch_cooldown" calls complete with the next eligible time, and "error" calls failure
        // with the fixed message.
        for (status in listOf("active", "other_device", "switch_cooldown", "error")) {
            DeviceBindingManager.applyResult(BindingStatus(status, "Pixel 9", "tomorrow"), success, fallback, complete, failure)
        }
        assertEquals(
            listOf("proceed", "other device Pixel 9", "wait until tomorrow", "fail: Device verification failed."),
            outcomes
        )
    }

    @Test
    fun aFailedCheckReusesAnAnswerOnlyIfRecentAndForTheSameUserAndDevice() {
        val manager = DeviceBindingManager(Hosts.context)
        // Writes a cached "active" answer of the given age for a device and uid, committed
        // synchronously so the listener sees it.
        fun remember(ageMs: Long, device: String, uid: String) = manager.prefs.edit()
            .putLong("device_binding_last_check_ms", System.currentTimeMillis() - ageMs)
            .putString("device_binding_last_device_id", device).putString("device_binding_last_uid", uid)
            .putString("device_binding_last_status", "active").commit()
        fun fail(confirmSwitch: Boolean, message: String?) =
            DeviceBindingFailureListener(manager, "phone", "u1", success, fallback, complete, failure, confirmSwitch)
                .onFailure(Exception(message))

        // A 40 s old answer for the same phone and u1 is reused only when no switch is confirmed.
        // A confirmed switch, a different device or a 50 s old answer gives failure. A null
        // message falls back to the fixed text.
        remember(40_000, "phone", "u1")
        fail(false, "offline")
        fail(true, "offline")
        remember(40_000, "tablet", "u1")
        fail(false, "offline")
        remember(50_000, "phone", "u1")
        fail(false, null)
        assertEquals(listOf("proceed", "fail: offline", "fail: offline", "fail: Device verification failed."), outcomes)
    }
}
