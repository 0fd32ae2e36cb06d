package app.crypto;

import blocks.CryptoBlock;
import bytes.ByteArrays;

/**
 * A {@link CryptoBlock} for a {@link SealMode}, created with the sealed flag cleared.
 */
public final class OpenedPayload extends CryptoBlock {

    /**
     * Copy of the bytes passed to the constructor.
     */
    public final byte[] data;

    public OpenedPayload(SealMode mode, byte[] bytes) {
        // The sealed flag is always false here. SealedPayload passes true for the same modes.
        super(mode, false);
        this.data = ByteArrays.copy(bytes);
    }
}
