/*
 * Provides six SealMode instances, each created once in the static initializer. The class
 * overrides no equals, so each instance is equal only to itself.
 */
package app.crypto;

import modes.Mode;

/**
 * Six fixed instances of {@link Mode}.
 *
 * The class declares no members other than these instances.
 */
public final class SealMode implements Mode {
    public static final SealMode primary;
    public static final SealMode secondary;
    public static final SealMode tertiary;
    public static final SealMode quaternary;
    public static final SealMode quinary;
    public static final SealMode senary;

    static {
        // Each assignment makes a separate object, so the six constants never share an instance.
        SealMode primary2 = new SealMode();
        primary = primary2;
        SealMode secondary2 = new SealMode();
        secondary = secondary2;
        SealMode tertiary2 = new SealMode();
        tertiary = tertiary2;
        SealMode quaternary2 = new SealMode();
        quaternary = quaternary2;
        SealMode quinary2 = new SealMode();
        quinary = quinary2;
        SealMode senary2 = new SealMode();
        senary = senary2;
    }
}
