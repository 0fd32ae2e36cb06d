/*
 * Manages one ADB session to a device. connect builds a signer from the lazily loaded key and
 * certificate, opens an AdbSession and keeps it in connection, and openShell then opens a shell
 * stream on that session. pairDevice runs a one-time pairing exchange with the same key material
 * and a pairing code. close destroys the private key before dropping the session; because the lazy
 * value is loaded only once, a later connect or pairDevice call gets that same destroyed key
 * object.
 */
package app.adb;

import android.content.Context;
import android.os.Build;
import app.adbclient.AdbChannel;
import app.adbclient.AdbException;
import app.adbclient.AdbSession;
import app.adbclient.PairingClient;
import app.auth.AdbSigner;
import app.auth.LazyProvider;
import kotlin.Lazy;
import kotlin.LazyKt;

import java.io.Closeable;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.security.auth.DestroyFailedException;

/**
 * One ADB session to the device, built from key material that keyProvider loads once. connect,
 * isConnected, openShell and pairDevice all hold lock.
 */
public final class AdbConnection implements Closeable {
    public final Context context;
    /**
     * A Kotlin Lazy that yields an AdbKeyMaterial. The value is computed on the first getValue
     * call, and the same instance is returned on every later call.
     */
    public final Lazy keyProvider;
    public final Object lock;
    public AdbSession connection;
    /**
     * Passed to each new AdbSession. It starts at 1 and nothing in this class changes it.
     */
    public int attempts;
    /**
     * Together with timeUnit, this is the wait bound passed to AdbSession.connect. The default of
     * Long.MAX_VALUE milliseconds puts no practical limit on the wait.
     */
    public long timeoutMs;
    public TimeUnit timeUnit;

    public AdbConnection(Context context) {
        this.lock = new Object();
        this.attempts = 1;
        this.timeoutMs = Long.MAX_VALUE;
        this.timeUnit = TimeUnit.MILLISECONDS;
        // Keeps the application context rather than the given one, so the connection does not hold
        // on to a shorter-lived context such as an Activity.
        this.context = context.getApplicationContext();
        LazyProvider provider = new LazyProvider(this, 1);
        this.keyProvider = LazyKt.lazy(provider);
    }

    /**
     * Returns false without touching the session when isConnected already reports a live one.
     * Otherwise it replaces connection with a new session and returns what that session's connect
     * reports. The session is stored before the handshake, so it stays in connection even if the
     * handshake fails or throws.
     */
    public final boolean connect(int port, String host) throws AdbException, IOException, InterruptedException {
        synchronized(this.lock) {
            // isConnected takes lock again, which does not block because Java monitors are
            // reentrant.
            if (this.isConnected()) {
                return false;
            } else {
                int attempts = this.attempts;
                AdbKeyMaterial keyMaterial = (AdbKeyMaterial) this.keyProvider.getValue();
                PrivateKey privateKey = keyMaterial.privateKey;
                AdbKeyMaterial keyMaterial1 = (AdbKeyMaterial) this.keyProvider.getValue();
                AdbSigner signer = new AdbSigner(11, privateKey, keyMaterial1.certificate);
                // The name the device shows for this client is a fixed prefix followed by the
                // phone's Build.MODEL.
                String deviceName = "AntiStatic-" + Build.MODEL;
                AdbSession connection = new AdbSession(host, port, signer, attempts);
                connection.deviceName = deviceName;
                this.connection = connection;
                return connection.connect(this.timeoutMs, this.timeUnit);
            }
        }
    }

    /**
     * Returns true only when a session exists, its socket is open and connected, and the session's
     * own connected flag is set. A session left behind by a failed connect fails the last check.
     */
    public final boolean isConnected() {
        synchronized(this.lock) {
            AdbSession connection = this.connection;
            if (connection != null) {
                Socket socket = connection.socket;
                if (!socket.isClosed() && socket.isConnected() && connection.connected) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * The key is destroyed first. A failed destroy is printed and ignored, so the session is still
     * closed and cleared afterward.
     */
    public final void close() {
        try {
            AdbKeyMaterial keyMaterial = (AdbKeyMaterial) this.keyProvider.getValue();
            PrivateKey privateKey = keyMaterial.privateKey;
            privateKey.destroy();
        } catch (DestroyFailedException | NoSuchMethodError e) {
            e.printStackTrace();
        }

        // Clearing connection makes isConnected return false and openShell throw until connect
        // runs again.
        AdbSession connection = this.connection;
        if (connection != null) {
            connection.close();
            this.connection = null;
        }
    }

    /**
     * Checks only the socket state, not the session's connected flag. A missing session or closed
     * socket gives an IOException. An AdbException from opening the "shell:" stream is rethrown
     * unchecked, wrapped in an IllegalStateException.
     */
    public final AdbChannel openShell() throws IOException, InterruptedException {
        synchronized(this.lock) {
            AdbSession connection = this.connection;
            if (connection != null) {
                Socket socket = connection.socket;
                if (!socket.isClosed() && socket.isConnected()) {
                    try {
                        return connection.openStream("shell:");
                    } catch (AdbException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }

            throw new IOException("Not connected to ADB.");
        }
    }

    /**
     * The pairing code is sent as its UTF-8 bytes. Try-with-resources closes the client whether
     * pair succeeds or throws. Because this holds lock, pairing cannot overlap a connect call.
     */
    public final void pairDevice(String host, int port, String code) {
        synchronized(this.lock) {
            AdbKeyMaterial keyMaterial = (AdbKeyMaterial) this.keyProvider.getValue();
            PrivateKey privateKey = keyMaterial.privateKey;
            AdbKeyMaterial keyMaterial1 = (AdbKeyMaterial) this.keyProvider.getValue();
            X509Certificate certificate = keyMaterial1.certificate;
            AdbSigner signer = new AdbSigner(11, privateKey, certificate);
            byte[] pswd = code.getBytes(StandardCharsets.UTF_8);
            String deviceName = "AntiStatic-" + Build.MODEL;
            try (PairingClient pairingClient = new PairingClient(host, port, pswd, signer, deviceName)) {
                pairingClient.pair();
            }
        }
    }
}
