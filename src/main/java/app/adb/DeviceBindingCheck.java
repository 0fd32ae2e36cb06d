/*
 * Handles success of the remote device-binding call. It turns the callable result into a
 * BindingStatus, stores that result in the binding manager's preferences along with the time,
 * device id and user id, and passes it to DeviceBindingManager.applyResult with the four
 * callbacks. DeviceBindingFailureListener reads these stored entries back when a later call fails,
 * so the preference keys written here must match the ones read there.
 */
package app.adb;

import android.content.SharedPreferences;
import android.util.Log;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import app.pool.DeviceBindingManager;
import com.google.firebase.functions.HttpsCallableResult;
import java.util.Map;

public final class DeviceBindingCheck implements Function1 {

    public final String uid;
    public final boolean confirmSwitch;
    public final DeviceBindingManager store;
    public final String deviceId;
    public final Function1 onSuccess;
    public final Function1 onFallback;
    public final Function1 onComplete;
    public final Function1 onFailure;

    public DeviceBindingCheck(DeviceBindingManager store, String uid, String deviceId,
                       Function1 onSuccess, Function1 onFallback, Function1 onComplete,
                       Function1 onFailure, boolean confirmSwitch) {
        this.uid = uid;
        this.confirmSwitch = confirmSwitch;
        this.store = store;
        this.deviceId = deviceId;
        this.onSuccess = onSuccess;
        this.onFallback = onFallback;
        this.onComplete = onComplete;
        this.onFailure = onFailure;
    }

    /**
     * Missing or wrongly typed fields never throw. A payload that is not a map is treated as
     * empty, a missing status becomes "error", and a missing label or time stays null.
     */
    public final  Object invoke(Object value) {
        HttpsCallableResult result = (HttpsCallableResult) value;
        Log.d("AntiStatic", "Device binding remote check for uid=" + this.uid + " confirmSwitch=" + this.confirmSwitch);
        Object data = result.getData();
        Map map = data instanceof Map ? (Map) data : null;
        if (map == null) {
            map = MapsKt.emptyMap();
        }

        Object statusValue = map.get("status");
        String status = statusValue instanceof String ? (String) statusValue : null;
        if (status == null) {
            status = "error";
        }

        Object labelValue = map.get("activeDeviceLabel");
        String activeLabel = labelValue instanceof String ? (String) labelValue : null;

        Object eligibleValue = map.get("nextSwitchEligibleAt");
        String nextEligibleAt = eligibleValue instanceof String ? (String) eligibleValue : null;

        BindingStatus bindingStatus = new BindingStatus(status, activeLabel, nextEligibleAt);
        // apply updates the in-memory preferences at once but writes to disk asynchronously, so
        // the disk write may finish after applyResult runs.
        SharedPreferences.Editor editor = this.store.getPrefs().edit();
        // This timestamp sets the 45-second window in which a failed call may reuse this result.
        editor.putLong("device_binding_last_check_ms", System.currentTimeMillis());
        editor.putString("device_binding_last_device_id", this.deviceId);
        editor.putString("device_binding_last_uid", this.uid);
        // The resolved status is stored, so a payload without a status is cached as "error".
        editor.putString("device_binding_last_status", status);
        editor.putString("device_binding_last_active_label", activeLabel);
        editor.putString("device_binding_last_next_eligible_at", nextEligibleAt);
        editor.apply();
        DeviceBindingManager.applyResult(bindingStatus, this.onSuccess, this.onFallback, this.onComplete, this.onFailure);
        return Unit.INSTANCE;
    }
}
