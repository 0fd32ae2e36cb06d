/*
 * Holds the outcome of a debloat run as an immutable value: counts of removed and disabled apps,
 * the start time in milliseconds, a success flag, a DebloatStatus and a reason text. Equality and
 * hashing compare every field.
 */
package app.adb;

public final class DebloatResult {

    public final int appsRemoved;
    public final int appsDisabled;
    public final long startTimeMs;
    public final boolean success;
    public final DebloatStatus status;
    /**
     * equals and hashCode both call methods on this field, so it is expected to be non-null.
     */
    public final String reason;

    public DebloatResult(int appsRemoved,
                  int appsDisabled,
                  long startTimeMs,
                  boolean success,
                  DebloatStatus status,
                  String reason) {
        this.appsRemoved = appsRemoved;
        this.appsDisabled = appsDisabled;
        this.startTimeMs = startTimeMs;
        this.success = success;
        this.status = status;
        this.reason = reason;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof DebloatResult)) {
            return false;
        }
        DebloatResult result = (DebloatResult) other;
        // status is compared with ==, so two results match only when they hold the same
        // DebloatStatus instance.
        return appsRemoved == result.appsRemoved
                && appsDisabled == result.appsDisabled
                && startTimeMs == result.startTimeMs
                && success == result.success
                && status == result.status
                && reason.equals(result.reason);
    }

    @Override
    public final int hashCode() {
        // Each field's hash is added to the running total, which is then multiplied by 31 before
        // the next field; the last hash is added without a multiply. Overflow simply wraps around.
        int hash = Integer.hashCode(appsRemoved) * 31;
        hash = (Integer.hashCode(appsDisabled) + hash) * 31;
        hash = (Long.hashCode(startTimeMs) + hash) * 31;
        hash = (Boolean.hashCode(success) + hash) * 31;
        hash = (status.hashCode() + hash) * 31;
        return reason.hashCode() + hash;
    }

    @Override
    public final String toString() {
        return "DebloatResult(appsRemoved=" + appsRemoved + ", appsDisabled=" + appsDisabled + ", startTimeMs="
                + startTimeMs + ", success=" + success + ", status=" + status + ", reason=" + reason + ")";
    }
}
