/*
 * Caches each user's access expiry in memory and in preferences, and shares network reads.
 * fetchAccess tries the in-memory map, then the persisted preferences, and only then reads the
 * user document from Firestore. UserAccessFetchContinuation writes the result back into both
 * tiers. clearCache empties every tier for a uid so that the next fetch goes to Firestore.
 */
package app.account;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.jvm.internal.Intrinsics;

import androidx.appcompat.app.AppCompatActivity;

import kotlin.Lazy;
import kotlin.LazyKt;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Source;

import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

public final class UserAccessCache {
    /**
     * Created on first use through the no-argument MiuiDetector, which returns the Firestore
     * instance.
     */
    public static final Lazy firestoreHolder;
    public static final ConcurrentHashMap cacheByUid;
    /**
     * Keyed by inFlightKey, so a default read and a server-only read for the same uid are tracked
     * apart.
     */
    public static final ConcurrentHashMap inFlightRequests;

    static {
        MiuiDetector miuiDetector = new MiuiDetector();
        firestoreHolder = LazyKt.lazy(miuiDetector);
        cacheByUid = new ConcurrentHashMap();
        inFlightRequests = new ConcurrentHashMap();
    }

    /**
     * The first flag skips both caches; the second also skips them and forces a server read. Cache
     * hits return a completed Task marked fromCache.
     */
    public static Task fetchAccess(AppCompatActivity contextSource, String str, boolean z, boolean z2) {
        UserAccessSnapshot userAccessSnapshot;
        long currentTimeMillis = System.currentTimeMillis();
        if (!z && !z2) {
            CachedEntry cachedEntry = (CachedEntry) cacheByUid.get(str);
            // In memory, an entry with unexpired access stays fresh for 5 minutes and any other
            // entry for 1 minute. Example: a future expiry fetched 4 minutes ago is reused; no
            // expiry fetched 2 minutes ago is not.
            if (cachedEntry == null || !isFresh(cachedEntry, currentTimeMillis, 300000, 60000)) {
                userAccessSnapshot = null;
            } else {
                userAccessSnapshot = new UserAccessSnapshot(cachedEntry.accessExpiresAt, cachedEntry.fetchedAtMs, true);
            }
            if (userAccessSnapshot != null) {
                Task forResult = Tasks.forResult(userAccessSnapshot);
                Intrinsics.checkNotNullExpressionValue(forResult, "forResult(...)");
                return forResult;
            }
            CachedEntry readPersistedEntry2 = readPersistedEntry(contextSource, str, currentTimeMillis);
            if (readPersistedEntry2 != null) {
                // Promoted to memory so the next call is answered there.
                cacheByUid.put(str, readPersistedEntry2);
                Task forResult2 = Tasks.forResult(new UserAccessSnapshot(readPersistedEntry2.accessExpiresAt, readPersistedEntry2.fetchedAtMs, true));
                Intrinsics.checkNotNullExpressionValue(forResult2, "forResult(...)");
                return forResult2;
            }
        }
        // Reuse a request already running for the same user and source
        String str2 = inFlightKey(str, z2);
        ConcurrentHashMap concurrentHashMap = inFlightRequests;
        Task task = (Task) concurrentHashMap.get(str2);
        if (task != null) {
            return task;
        }
        DocumentReference documentReference = ((FirebaseFirestore) firestoreHolder.getValue()).collection("users").document(str);
        Source source = z2 ? Source.SERVER : Source.DEFAULT;
        Task documentTask = documentReference.get(source);
        // Gets the request time so its fallback judges the persisted entry against when this call
        // started.
        Task continueWithTask = documentTask.continueWithTask(new UserAccessFetchContinuation(str, contextSource, z2, currentTimeMillis));
        Intrinsics.checkNotNullExpressionValue(continueWithTask, "continueWithTask(...)");
        // Stored so that callers with the same key get this same Task instead of starting another
        // read.
        concurrentHashMap.put(str2, continueWithTask);
        continueWithTask.addOnCompleteListener(new AnonymousTokenCallback(str2));
        return continueWithTask;
    }

    public static String inFlightKey(String str, boolean z) {
        return "user_access_in_flight_" + str + "|server=" + z;
    }

    /**
     * Pending reads are only forgotten, not cancelled; if one completes, it still writes its
     * result back.
     */
    public static void clearCache(Context context, String str) {
        Intrinsics.checkNotNullParameter(context, "context");
        cacheByUid.remove(str);
        ConcurrentHashMap concurrentHashMap = inFlightRequests;
        concurrentHashMap.remove(inFlightKey(str, false));
        concurrentHashMap.remove(inFlightKey(str, true));
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("user_access_cache", 0);
        Intrinsics.checkNotNullExpressionValue(sharedPreferences, "prefs(...)");
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.remove("user_access_fetched_at_".concat(str));
        edit.remove("user_access_expiry_".concat(str));
        edit.apply();
    }

    public static boolean isFresh(CachedEntry cachedEntry, long j, long j2, long j3) {
        Timestamp timestamp = cachedEntry.accessExpiresAt;
        // A null expiry counts as inactive access.
        boolean z = timestamp != null && timestamp.toDate().after(new Date(j));
        long j4 = z ? j2 : j3;
        // j2 is the window for active access and j3 for inactive access; an age exactly equal to
        // the window is still fresh.
        if (j - cachedEntry.fetchedAtMs <= j4) {
            return true;
        }
        return false;
    }

    public static CachedEntry readPersistedEntry(AppCompatActivity contextSource, String str, long j) {
        SharedPreferences sharedPreferences = contextSource.getApplicationContext().getSharedPreferences("user_access_cache", 0);
        long j2 = sharedPreferences.getLong("user_access_fetched_at_".concat(str), 0);
        // A missing fetch time reads as 0, meaning nothing was stored.
        if (j2 <= 0) {
            return null;
        }
        // -1 is the stored marker for no expiry and becomes a null Timestamp.
        long j3 = sharedPreferences.getLong("user_access_expiry_".concat(str), -1);
        CachedEntry cachedEntry = new CachedEntry(j3 == -1 ? null : new Timestamp(new Date(j3)), j2);
        // Persisted entries get longer windows: 10 minutes for active access and 90 seconds
        // otherwise.
        if (!isFresh(cachedEntry, j, 600000, 90000)) {
            return null;
        }
        return cachedEntry;
    }
}
