package unsigned;

import q3.d_2;

/**
 * Holds a copy of the given byte array.
 */
public final class UnsignedByteArray extends o2.a_2 {

    public final byte[] data;

    public UnsignedByteArray(byte[] data) {
        // The base flag is false here and true in the short variant.
        super(false);
        this.data = d_2.b(data);
    }
}
