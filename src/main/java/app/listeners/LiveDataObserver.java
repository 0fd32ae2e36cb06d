/*
 * Wraps a Kotlin function as an androidx Observer and forwards each changed value to it. Equality
 * and hash code come from the wrapped function, so two wrappers around the same function count as
 * equal.
 */
package app.listeners;

import kotlin.jvm.internal.Intrinsics;

import androidx.lifecycle.Observer;
import kotlin.jvm.functions.Function1;

public final class LiveDataObserver implements Observer {
    public final Function1 callback;

    public LiveDataObserver(Function1 callback) {
        this.callback = callback;
    }

    @Override
    public final void onChanged(Object obj) {
        this.callback.invoke(obj);
    }

    @Override
    public final boolean equals(Object obj) {
        // The LiveDataObserver check already implies Observer, so any other Observer type is never
        // equal.
        if ((obj instanceof Observer) && (obj instanceof LiveDataObserver)) {
            return Intrinsics.areEqual(this.callback, ((LiveDataObserver) obj).callback);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.callback.hashCode();
    }
}
