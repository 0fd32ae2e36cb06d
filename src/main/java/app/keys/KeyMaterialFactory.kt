package app.keys

import app.adb.AdbKeyMaterial
import org.bouncycastle.asn1.x500.X500Name
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder
import java.io.File
import java.math.BigInteger
import java.security.KeyPairGenerator
import java.util.Date

/**
 * Makes the RSA key and the self-signed certificate that identify the app to the device's ADB
 * daemon, and stores them: the key as PKCS#8 bytes, the certificate as DER, as LazyProvider reads
 * them back.
 */
object KeyMaterialFactory {
    fun create(keyFile: File, certFile: File): AdbKeyMaterial {
        val keyPair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
        val name = X500Name("CN=AntiStatic")
        val now = System.currentTimeMillis()
        val holder = JcaX509v3CertificateBuilder(
            name, BigInteger.valueOf(now), Date(now - 86_400_000L), Date(now + 30L * 365 * 86_400_000L), name, keyPair.public
        ).build(JcaContentSignerBuilder("SHA256withRSA").build(keyPair.private))
        val certificate = JcaX509CertificateConverter().getCertificate(holder)
        keyFile.writeBytes(keyPair.private.encoded)
        certFile.writeBytes(certificate.encoded)
        return AdbKeyMaterial(keyPair.private, certificate)
    }
}
