/*
 * Keeps one volatile state value that a() replaces under the object's lock, skipping values that
 * i_2.a finds equal to the current one and storing M1.a_2.a in place of null. Callers that arrive
 * while b is odd add two to it and return, leaving the caller already in progress to loop until b
 * stops changing.
 */
package L1;

import A1.i_2;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class b extends M1.a_2 implements a_2
{
    public static final AtomicReferenceFieldUpdater c;
    
    static {
        c = AtomicReferenceFieldUpdater.newUpdater(b.class, Object.class, "_state$volatile");
    }
    
    // odd while an update is being carried out
    public int b;
    private volatile Object _state$volatile;
    
    public b(final Object _state$volatile) {
        this._state$volatile = _state$volatile;
    }
    
    public final void a(Object value) {
        if (value == null) {
            value = M1.a_2.a;
        }
        int sequence;
        synchronized (this) {
            if (i_2.a(c.get(this), value)) {
                return;
            }
            c.set(this, value);
            sequence = this.b;
            // another call is already updating: only bump the sequence for it
            if ((sequence & 0x1) != 0x0) {
                sequence += 2;
                this.b = sequence;
                return;
            }
            sequence++;
            this.b = sequence;
        }
        // Example: b goes from 0 to 1 above; if another call moves it to 3 meanwhile, this loop
        // reads 3, adopts it, reads 3 again and sets 4.
        while (true) {
            synchronized (this) {
                final int current = this.b;
                if (current == sequence) {
                    sequence++;
                    this.b = sequence;
                    return;
                }
                sequence = current;
            }
        }
    }
}
