/*
 * Holds the private key and X.509 certificate used to sign ADB authentication as one immutable
 * value. Equality, hash and text form are all derived from both fields.
 */
package app.adb;

import kotlin.jvm.internal.Intrinsics;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

public final class AdbKeyMaterial {

    public final PrivateKey privateKey;
    public final X509Certificate certificate;

    public AdbKeyMaterial(PrivateKey privateKey, X509Certificate certificate) {
        this.privateKey = privateKey;
        this.certificate = certificate;
    }

    /**
     * Fields are compared with null-tolerant equality, so two instances holding equal key and
     * certificate objects are equal.
     */
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof AdbKeyMaterial)) {
            return false;
        } else {
            AdbKeyMaterial material = (AdbKeyMaterial)other;
            if (!Intrinsics.areEqual(this.privateKey, material.privateKey)) {
                return false;
            } else {
                return Intrinsics.areEqual(this.certificate, material.certificate);
            }
        }
    }

    /**
     * Unlike equals, this dereferences both fields, so it needs both to be non-null.
     */
    public final int hashCode() {
        return this.privateKey.hashCode() * 31 + this.certificate.hashCode();
    }

    public final String toString() {
        return "AdbKeyMaterial(privateKey=" + this.privateKey + ", certificate=" + this.certificate + ")";
    }
}
