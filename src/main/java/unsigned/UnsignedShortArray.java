package unsigned;

import q3.d_2;

/**
 * Holds a copy of the given short array.
 */
public final class UnsignedShortArray extends o2.a_2 {

    public final short[] data;

    public UnsignedShortArray(short[] data) {
        // The base flag is true here and false in the byte variant.
        super(true);
        this.data = d_2.c(data);
    }
}
