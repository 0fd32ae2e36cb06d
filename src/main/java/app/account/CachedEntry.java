/*
 * Value pair kept per user id by the in-memory access cache: the access expiry read from the user
 * document (null when none was found) and the wall-clock time in milliseconds when it was fetched.
 * Freshness is judged from both fields together.
 */
package app.account;

import kotlin.jvm.internal.Intrinsics;

import com.google.firebase.Timestamp;

public final class CachedEntry {
    public final Timestamp accessExpiresAt;
    public final long fetchedAtMs;

    public CachedEntry(Timestamp timestamp, long j) {
        this.accessExpiresAt = timestamp;
        this.fetchedAtMs = j;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CachedEntry)) {
            return false;
        }
        CachedEntry cachedEntry = (CachedEntry) obj;
        if (Intrinsics.areEqual(this.accessExpiresAt, cachedEntry.accessExpiresAt) && this.fetchedAtMs == cachedEntry.fetchedAtMs) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        Timestamp timestamp = this.accessExpiresAt;
        // Uses the usual multiplier 31; a null expiry hashes as 0, which matches equals, where two
        // null expiries count as equal.
        return Long.hashCode(this.fetchedAtMs) + ((timestamp == null ? 0 : timestamp.hashCode()) * 31);
    }

    @Override
    public final String toString() {
        return "CachedEntry(accessExpiresAt=" + this.accessExpiresAt + ", fetchedAtMs=" + this.fetchedAtMs + ")";
    }
}
