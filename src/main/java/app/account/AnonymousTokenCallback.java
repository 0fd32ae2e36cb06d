/*
 * Serves both ends of an anonymous token fetch for one uid. then turns the GetTokenResult into an
 * AnonymousSessionSnapshot. onComplete drops this uid's entry from
 * UserAccessCache.inFlightRequests once the task ends.
 */
package app.account;

import kotlin.jvm.internal.Intrinsics;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.GetTokenResult;

/** Turns an anonymous user's token result into an {@link AnonymousSessionSnapshot}. */
public final class AnonymousTokenCallback implements Continuation, OnCompleteListener {
    public final String uid;

    public AnonymousTokenCallback(String uid) {
        this.uid = uid;
    }

    @Override
    public final void onComplete(Task task) {
        Intrinsics.checkNotNullParameter(task, "it");
        // Listeners run on success and failure alike, so the entry is removed either way.
        UserAccessCache.inFlightRequests.remove(this.uid);
    }

    @Override
    public final Object then(Task task) throws Exception {
        Intrinsics.checkNotNullParameter(task, "task");
        if (!task.isSuccessful()) {
            Exception exception = task.getException();
            if (exception == null) {
                exception = new IllegalStateException("Failed to capture anonymous session");
            }
            // Throwing fails the continued task with the original exception, or with the fallback
            // when the task reported none.
            throw exception;
        }
        GetTokenResult getTokenResult = (GetTokenResult) task.getResult();
        String token = getTokenResult != null ? getTokenResult.getToken() : null;
        // A successful result with a null token counts as a failure instead of producing a
        // snapshot.
        if (token == null) {
            throw new IllegalStateException("Anonymous token is missing");
        }
        return new AnonymousSessionSnapshot(this.uid, token);
    }
}
