package app.mainthread;

import android.os.Handler;

import kotlinx.coroutines.DisposableHandle;

/**
 * Disposing removes the pending task from the owner's handler queue. If the task already ran or
 * was removed, this has no effect.
 */
public final class RemoveCallbackDisposable implements DisposableHandle {
    public final Handler owner;
    public final Runnable task;

    public RemoveCallbackDisposable(Handler handlerDispatcher, Runnable task) {
        this.owner = handlerDispatcher;
        this.task = task;
    }

    @Override
    public final void dispose() {
        this.owner.removeCallbacks(this.task);
    }
}
