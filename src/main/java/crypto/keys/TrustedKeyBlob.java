/*
 * A key blob marked trusted through the base constructor, pairing a signing key with its own copy
 * of the encoded bytes. getEncoded returns a fresh copy each time, so changing the returned array
 * does not alter the stored one.
 */
package crypto.keys;

import app.bytes.ByteArrays;

public final class TrustedKeyBlob extends crypto.base.KeyBlob {

    public final byte[] encodedKey;
    public final SigningKey key;

    public TrustedKeyBlob(SigningKey key, byte[] encodedKey) {
        super(true);
        this.encodedKey = ByteArrays.copy(encodedKey);
        this.key = key;
    }

    public final SigningKey getKey() {
        return key;
    }

    public final byte[] getEncoded() {
        return ByteArrays.copy(encodedKey);
    }
}
