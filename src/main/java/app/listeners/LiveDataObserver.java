package app.listeners;

import kotlin.jvm.internal.Intrinsics;

import androidx.lifecycle.E_2;

public final class LiveDataObserver implements E_2 {
    public final z1.l_2 callback;

    public LiveDataObserver(z1.l_2 callback) {
        this.callback = callback;
    }

    @Override
    public final void a(Object obj) {
        this.callback.invoke(obj);
    }

    /**
     * equals and hashCode both depend only on the wrapped callback. Keep the two in step.
     */
    @Override
    public final boolean equals(Object obj) {
        if ((obj instanceof E_2) && (obj instanceof LiveDataObserver)) {
            return Intrinsics.areEqual(this.callback, ((LiveDataObserver) obj).callback);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.callback.hashCode();
    }
}
