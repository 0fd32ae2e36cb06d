// Part of the ADB client stand-in (see app.adbclient.AdbSession): the app's key and certificate,
// which it presents to the device over TLS. The int is the merged-class selector the callers pass.
package app.auth;

import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class AdbSigner {
    public final PrivateKey privateKey;
    public final X509Certificate certificate;

    public AdbSigner(int kind, PrivateKey privateKey, X509Certificate certificate) {
        this.privateKey = privateKey;
        this.certificate = certificate;
    }

    /**
     * A TLS context that presents this key when the device asks for one and takes any device
     * certificate, as ADB does: the device is trusted through pairing, not through a CA.
     */
    public SSLContext tlsContext() throws Exception {
        return tlsContext(new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        });
    }

    /** The same with the given judge of the peer's certificate; the device stand-in uses it. */
    public SSLContext tlsContext(TrustManager trust) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(null, null);
        keys.setKeyEntry("adbkey", privateKey, new char[0], new Certificate[]{certificate});
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, new char[0]);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), new TrustManager[]{trust}, new SecureRandom());
        return context;
    }
}
