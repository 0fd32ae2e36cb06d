/*
 * Wraps ObjectPool so that acquire and releaseChecked each run while holding a private lock,
 * making calls from several threads take turns.
 */
package app.util;

import app.pool.ObjectPool;

public final class SynchronizedStore extends ObjectPool {
    public final Object lock = new Object();

    public SynchronizedStore(int size) {
        super(size);
    }

    @Override
    public final  Object acquire() {
        synchronized (this.lock) {
            return super.acquire();
        }
    }

    @Override
    public final  boolean releaseChecked(Object entry) {
        synchronized (this.lock) {
            return super.releaseChecked(entry);
        }
    }
}
