package app.account;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.firestore.auth.User;
import com.google.firebase.firestore.core.FirestoreClient;
import com.google.firebase.firestore.util.Assert;
import com.google.firebase.firestore.util.AsyncQueue;
import com.google.firebase.firestore.util.Listener;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Firestore's credential-change listener, a copy of that SDK's own code that R8 had merged into
 * AccountLinkContinuation. No job uses it, and it compiles only against Firestore's internals,
 * which no registry serves, so the build leaves it out.
 */
final class FirstUserListener implements Listener {
    final Object activity;
    final Object holder;
    final Object email;
    final Object snapshot;

    FirstUserListener(Object activity, Object holder, Object snapshot, Object email) {
        this.activity = activity;
        this.holder = holder;
        this.snapshot = snapshot;
        this.email = email;
    }

    @Override
    public final void a(User user) {
        AtomicBoolean atomicBoolean;
        FirestoreClient firestoreClient = (FirestoreClient) this.activity;
        firestoreClient.getClass();
        atomicBoolean = ((AtomicBoolean) this.holder);
        // The first user fulfils the pending task; later changes are queued
        if (atomicBoolean.compareAndSet(false, true)) {
            TaskCompletionSource taskCompletionSource = (TaskCompletionSource) this.snapshot;
            // The assertion guards against the task having been completed by another path.
            Assert.b(!taskCompletionSource.getTask().isComplete(), "Already fulfilled first user task");
            taskCompletionSource.setResult(user);
            return;
        }
        com.google.firebase.firestore.core.b callback = new com.google.firebase.firestore.core.b(firestoreClient, user, 2);
        ((AsyncQueue) this.email).c(callback);
    }
}
