package unsigned;

import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.util.Arrays;

/**
 * Holds a copy of the given byte array.
 */
public final class UnsignedByteArray extends AsymmetricKeyParameter {

    public final byte[] data;

    public UnsignedByteArray(byte[] data) {
        // The base flag is false here and true in the short variant.
        super(false);
        this.data = Arrays.clone(data);
    }
}
