package L1;

import kotlinx.coroutines.internal.Symbol;

public abstract class c_2{

    /**
     * Shared markers. Use these instances rather than creating new ones with the same name.
     */
    public static final Symbol a = new Symbol("NONE");

    public static final Symbol b = new Symbol("PENDING");

}
