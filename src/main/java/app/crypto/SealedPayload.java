package app.crypto;

import blocks.CryptoBlock;
import bytes.ByteArrays;

/**
 * A {@link CryptoBlock} for a {@link SealMode}, created with the sealed flag set.
 */
public final class SealedPayload extends CryptoBlock {

    /**
     * Copy of the bytes passed to the constructor.
     */
    public final byte[] data;

    public SealedPayload(SealMode mode, byte[] bytes) {
        // The sealed flag is always true here. OpenedPayload passes false for the same modes.
        super(mode, true);
        this.data = ByteArrays.copy(bytes);
    }
}
