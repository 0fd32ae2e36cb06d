/*
 * Immutable answer from fetchAccess: the access expiry or null, the time the data was fetched, and
 * whether it came from a cache tier rather than a completed Firestore read.
 */
package app.account;

import kotlin.jvm.internal.Intrinsics;

import com.google.firebase.Timestamp;

public final class UserAccessSnapshot {
    public final Timestamp accessExpiresAt;
    /**
     * For cached data this is the original fetch time, not the time of the call.
     */
    public final long fetchedAtMs;
    /**
     * True for memory and persisted hits and for the fallback after a failed read; false only when
     * a read just succeeded.
     */
    public final boolean fromCache;

    public UserAccessSnapshot(Timestamp timestamp, long j, boolean z) {
        this.accessExpiresAt = timestamp;
        this.fetchedAtMs = j;
        this.fromCache = z;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UserAccessSnapshot)) {
            return false;
        }
        UserAccessSnapshot userAccessSnapshot = (UserAccessSnapshot) obj;
        if (Intrinsics.areEqual(this.accessExpiresAt, userAccessSnapshot.accessExpiresAt) && this.fetchedAtMs == userAccessSnapshot.fetchedAtMs && this.fromCache == userAccessSnapshot.fromCache) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        Timestamp timestamp = this.accessExpiresAt;
        return Boolean.hashCode(this.fromCache) + ((Long.hashCode(this.fetchedAtMs) + ((timestamp == null ? 0 : timestamp.hashCode()) * 31)) * 31);
    }

    @Override
    public final String toString() {
        return "UserAccessSnapshot(accessExpiresAt=" + this.accessExpiresAt + ", fetchedAtMs=" + this.fetchedAtMs + ", fromCache=" + this.fromCache + ")";
    }
}
