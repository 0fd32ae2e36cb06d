/*
 * Finishes a Firestore read of a user document for the access cache. On success it records the
 * accessExpiresAt timestamp, or null, with the current time in both the in-memory map and the
 * preferences, and returns a new snapshot. On failure, a server-only request fails outright, while
 * any other request falls back to a cached entry before failing.
 */
package app.account;

import android.content.SharedPreferences;

import kotlin.jvm.internal.Intrinsics;

import androidx.appcompat.app.AppCompatActivity;

import kotlin.Lazy;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.DocumentSnapshot;

import java.util.concurrent.ConcurrentHashMap;

public final class UserAccessFetchContinuation implements Continuation {
    public final String uid;
    public final AppCompatActivity contextSource;
    public final boolean serverOnly;
    /**
     * Time fetchAccess started; used only to judge the persisted fallback.
     */
    public final long requestTimeMillis;

    public UserAccessFetchContinuation(String str, AppCompatActivity contextSource2, boolean z, long j) {
        this.uid = str;
        this.contextSource = contextSource2;
        this.serverOnly = z;
        this.requestTimeMillis = j;
    }

    @Override
    public final Object then(Task task) {
        Intrinsics.checkNotNullParameter(task, "task");
        boolean isSuccessful = task.isSuccessful();
        Lazy lazy = UserAccessCache.firestoreHolder;
        ConcurrentHashMap concurrentHashMap = UserAccessCache.cacheByUid;
        String str = this.uid;
        AppCompatActivity contextSource2 = this.contextSource;
        if (isSuccessful) {
            DocumentSnapshot documentSnapshot = (DocumentSnapshot) task.getResult();
            Timestamp timestamp = null;
            // A missing document or field gives a null expiry, which is cached like any other
            // result.
            if (documentSnapshot != null) {
                timestamp = documentSnapshot.getTimestamp("accessExpiresAt");
            }
            // The stored fetch time is when the read finished, not requestTimeMillis.
            long currentTimeMillis = System.currentTimeMillis();
            concurrentHashMap.put(str, new CachedEntry(timestamp, currentTimeMillis));
            SharedPreferences sharedPreferences = contextSource2.getApplicationContext().getSharedPreferences("user_access_cache", 0);
            Intrinsics.checkNotNullExpressionValue(sharedPreferences, "prefs(...)");
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putLong("user_access_fetched_at_".concat(str), currentTimeMillis);
            // -1 marks no expiry; readPersistedEntry turns it back into null.
            edit.putLong("user_access_expiry_".concat(str), timestamp != null ? timestamp.toDate().getTime() : -1);
            edit.apply();
            return Tasks.forResult(new UserAccessSnapshot(timestamp, currentTimeMillis, false));
        } else if (this.serverOnly) {
            Exception exception = task.getException();
            if (exception == null) {
                exception = new IllegalStateException("Failed server access check");
            }
            return Tasks.forException(exception);
        } else {
            // The in-memory entry is used whatever its age, while the persisted one must pass the
            // ten-minute or ninety-second window.
            CachedEntry cachedEntry = (CachedEntry) concurrentHashMap.get(str);
            if (cachedEntry == null) {
                cachedEntry = UserAccessCache.readPersistedEntry(contextSource2, str, this.requestTimeMillis);
            }
            if (cachedEntry != null) {
                return Tasks.forResult(new UserAccessSnapshot(cachedEntry.accessExpiresAt, cachedEntry.fetchedAtMs, true));
            }
            Exception exception2 = task.getException();
            if (exception2 == null) {
                exception2 = new IllegalStateException("Failed to fetch user access");
            }
            return Tasks.forException(exception2);
        }
    }
}
