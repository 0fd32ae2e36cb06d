package app.pool

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.provider.Settings
import app.account.CallbackAdapter
import app.adb.BindingStatus
import app.adb.DeviceBindingCheck
import app.adb.DeviceBindingFailureListener
import app.auth.LazyProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.functions.FirebaseFunctions

/**
 * Keeps one device per account: asks the checkDeviceBinding function whether this device holds the
 * access (confirmSwitch moves it here), and routes the answer to one of four callbacks.
 */
class DeviceBindingManager(val context: Context) {
    private val lazyPrefs = lazy(LazyProvider(this, 2))
    val prefs: SharedPreferences
        get() = lazyPrefs.value as SharedPreferences

    fun checkBinding(
        confirmSwitch: Boolean,
        onSuccess: (Any?) -> Any?,
        onFallback: (Any?) -> Any?,
        onComplete: (Any?) -> Any?,
        onFailure: (Any?) -> Any?
    ) {
        val uid = FirebaseAuth.getInstance().currentUser?.uid
        if (uid == null) {
            onFailure("Authentication failed. Please restart the app.")
            return
        }
        val deviceId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: Build.MODEL
        val request = hashMapOf(
            "deviceId" to deviceId,
            "deviceLabel" to "${Build.MANUFACTURER} ${Build.MODEL}",
            "confirmSwitch" to confirmSwitch
        )
        FirebaseFunctions.getInstance().getHttpsCallable("checkDeviceBinding").call(request)
            .addOnSuccessListener(
                CallbackAdapter(DeviceBindingCheck(this, uid, deviceId, onSuccess, onFallback, onComplete, onFailure, confirmSwitch), 1)
            )
            .addOnFailureListener(
                DeviceBindingFailureListener(this, deviceId, uid, onSuccess, onFallback, onComplete, onFailure, confirmSwitch)
            )
    }

    companion object {
        /**
         * "active": this device holds the access. "other_device": another one does and may hand it
         * over. "switch_cooldown": a hand-over is not allowed yet. Anything else is a failure.
         */
        @JvmStatic
        fun applyResult(
            result: BindingStatus,
            onSuccess: (Any?) -> Any?,
            onFallback: (Any?) -> Any?,
            onComplete: (Any?) -> Any?,
            onFailure: (Any?) -> Any?
        ) {
            when (result.status) {
                "active" -> onSuccess(result)
                "other_device" -> onFallback(result)
                "switch_cooldown" -> onComplete(result)
                else -> onFailure("Device verification failed.")
            }
        }
    }
}
