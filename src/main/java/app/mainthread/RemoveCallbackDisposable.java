/*
 * Disposal handle whose b() removes the task from the owning dispatcher's handler, cancelling a
 * run that has not started.
 */
package app.mainthread;

import J1.M_2;
import J1.w0_2;

public final class RemoveCallbackDisposable implements M_2 {
    public final HandlerDispatcher owner;
    public final w0_2 task;

    public RemoveCallbackDisposable(HandlerDispatcher handlerDispatcher, w0_2 task) {
        this.owner = handlerDispatcher;
        this.task = task;
    }

    @Override // J1.M_2
    public final void b() {
        this.owner.handler.removeCallbacks(this.task);
    }
}
