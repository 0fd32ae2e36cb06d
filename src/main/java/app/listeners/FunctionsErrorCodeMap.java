/*
 * Holds a lookup from FirebaseFunctionsException.Code ordinals to case numbers for
 * AccessRequiredFailureListener's switch. The array is sized by the enum's value count, so every
 * ordinal indexes in range, and unmapped ordinals stay 0.
 */
package app.listeners;

import com.google.firebase.functions.FirebaseFunctionsException;

/** Maps `FirebaseFunctionsException.Code` ordinals to switch cases. */
public abstract class FunctionsErrorCodeMap {
    public static final int[] codeOrdinalToIndex;

    static {
        int[] mapping = new int[FirebaseFunctionsException.Code.values().length];
        mapping[5] = 1;
        mapping[3] = 2;
        codeOrdinalToIndex = mapping;
    }
}
