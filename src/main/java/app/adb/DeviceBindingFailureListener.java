/*
 * Handles failure of the remote device-binding call. When the call was not a switch confirmation,
 * it may answer with the last stored binding result instead, but only if that result was written
 * within 45 seconds for the same device id and user id. Otherwise the failure callback receives
 * the exception message. It reads the preference entries written by DeviceBindingCheck.
 */
package app.adb;

import android.util.Log;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import app.pool.DeviceBindingManager;
import com.google.android.gms.tasks.OnFailureListener;

public final class DeviceBindingFailureListener implements OnFailureListener {
    public final boolean confirmSwitch;
    public final DeviceBindingManager store;
    public final String deviceId;
    public final String uid;
    public final Function1 onSuccess;
    public final Function1 onFallback;
    public final Function1 onComplete;
    public final Function1 onFailure;

    public DeviceBindingFailureListener(DeviceBindingManager store, String deviceId, String uid, Function1 onSuccess, Function1 onFallback, Function1 onComplete, Function1 onFailure, boolean confirmSwitch) {
        this.confirmSwitch = confirmSwitch;
        this.store = store;
        this.deviceId = deviceId;
        this.uid = uid;
        this.onSuccess = onSuccess;
        this.onFallback = onFallback;
        this.onComplete = onComplete;
        this.onFailure = onFailure;
    }

    /**
     * A confirmSwitch request never uses the cache, so a failed confirmation always reaches
     * failureCallback.
     */
    public final void onFailure(Exception e) {
        Intrinsics.checkNotNullParameter(e, "e");
        Function1 failureCallback = this.onFailure;
        if (!this.confirmSwitch) {
            DeviceBindingManager store = this.store;
            // A missing timestamp reads as 0, which skips the cache. For example, a result stored
            // at t is reused for a failure at t+30000 ms but not for one at t+50000 ms.
            long lastCheckMs = store.getPrefs().getLong("device_binding_last_check_ms", 0L);
            BindingStatus cached = null;
            // Reuse a recent cached result only for the same device and user
            if (lastCheckMs > 0L && System.currentTimeMillis() - lastCheckMs <= 45000L) {
                String lastDeviceId = store.getPrefs().getString("device_binding_last_device_id", null);
                String lastUid = store.getPrefs().getString("device_binding_last_uid", null);
                if (Intrinsics.areEqual(lastDeviceId, this.deviceId) && Intrinsics.areEqual(lastUid, this.uid)) {
                    String lastStatus = store.getPrefs().getString("device_binding_last_status", null);
                    // A stored entry without a status cannot rebuild a BindingStatus, so it counts
                    // as no cache.
                    if (lastStatus != null) {
                        String lastLabel = store.getPrefs().getString("device_binding_last_active_label", null);
                        cached = new BindingStatus(lastStatus, lastLabel, store.getPrefs().getString("device_binding_last_next_eligible_at", null));
                    }
                }
            }

            if (cached != null) {
                StringBuilder logMessage = new StringBuilder();
                logMessage.append("Device binding using recent cached fallback for uid=");
                logMessage.append(this.uid);
                logMessage.append(" status=");
                logMessage.append(cached.status);
                Log.w("AntiStatic", logMessage.toString());
                // The cached result goes through the same applyResult path as a fresh one; only
                // the warning log shows that the cache was used.
                DeviceBindingManager.applyResult(cached, this.onSuccess, this.onFallback, this.onComplete, failureCallback);
                return;
            }
        }

        // Falls back to a fixed text when the exception carries no message.
        String message = e.getMessage();
        String reason = "Device verification failed.";
        if (message != null) {
            reason = message;
        }

        failureCallback.invoke(reason);
    }
}
