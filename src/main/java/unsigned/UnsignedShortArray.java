package unsigned;

import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.util.Arrays;

/**
 * Holds a copy of the given short array.
 */
public final class UnsignedShortArray extends AsymmetricKeyParameter {

    public final short[] data;

    public UnsignedShortArray(short[] data) {
        // The base flag is true here and false in the byte variant.
        super(true);
        this.data = Arrays.clone(data);
    }
}
