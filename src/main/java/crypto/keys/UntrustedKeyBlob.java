/*
 * Passes false to the base class, marking the blob untrusted, and keeps its own copy of the
 * encoded bytes alongside the signing key.
 */
package crypto.keys;

import app.bytes.ByteArrays;

public final class UntrustedKeyBlob extends crypto.base.KeyBlob {

    public final byte[] encodedKey;
    public final SigningKey key;

    public UntrustedKeyBlob(SigningKey key, byte[] encodedKey) {
        super(false);
        this.encodedKey = ByteArrays.copy(encodedKey);
        this.key = key;
    }

}
