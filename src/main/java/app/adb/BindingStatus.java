/*
 * Holds a device-binding state as a value: a status string plus an optional active-device label
 * and an optional next-switch time. It is built either from the remote check's reply or from
 * cached preferences.
 */
package app.adb;

import kotlin.jvm.internal.Intrinsics;

public final class BindingStatus {

    /**
     * Expected to be non-null, because hashCode dereferences it; the other two fields may be null.
     */
    public final String status;
    public final String activeDeviceLabel;
    public final String nextSwitchEligibleAt;

    public BindingStatus(String status, String activeDeviceLabel, String nextSwitchEligibleAt) {
        this.status = status;
        this.activeDeviceLabel = activeDeviceLabel;
        this.nextSwitchEligibleAt = nextSwitchEligibleAt;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof BindingStatus)) {
            return false;
        } else {
            BindingStatus result = (BindingStatus)other;
            if(!Intrinsics.areEqual(this.status, result.status)) return false;
            if (!Intrinsics.areEqual(this.activeDeviceLabel, result.activeDeviceLabel)) return false;
            return Intrinsics.areEqual(this.nextSwitchEligibleAt, result.nextSwitchEligibleAt);
        }
    }

    /**
     * Combines the three field hashes with the multiplier 31, using 0 for a null label or time.
     */
    public final int hashCode() {
        int statusHash = this.status.hashCode();
        String value = this.activeDeviceLabel;
        int eligibleHash = 0;
        int labelHash;
        if (value == null) {
            labelHash = 0;
        } else {
            labelHash = value.hashCode();
        }
        value = this.nextSwitchEligibleAt;
        if (value != null) {
            eligibleHash = value.hashCode();
        }

        return (statusHash * 31 + labelHash) * 31 + eligibleHash;
    }

    /**
     * The text form starts with "Result" rather than the class name.
     */
    public final String toString() {
        return "Result(status=" + this.status + ", activeDeviceLabel=" + this.activeDeviceLabel + ", nextSwitchEligibleAt=" + this.nextSwitchEligibleAt + ")";
    }
}
