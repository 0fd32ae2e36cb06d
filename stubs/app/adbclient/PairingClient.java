// Part of the ADB client stand-in (see AdbSession). Real pairing proves the six-digit code with
// SPAKE2, which no served package offers; this plain stand-in sends the code, the app's
// certificate and its name to the device over TLS, and fails when the device refuses the code.
package app.adbclient;

import app.auth.AdbSigner;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.SSLSocket;

public class PairingClient implements AutoCloseable {
    private final String host;
    private final int port;
    private final byte[] password;
    private final AdbSigner signer;
    private final String deviceName;
    private SSLSocket socket;

    public PairingClient(String host, int port, byte[] password, AdbSigner signer, String deviceName) {
        this.host = host;
        this.port = port;
        this.password = password;
        this.signer = signer;
        this.deviceName = deviceName;
    }

    public void pair() {
        try {
            socket = (SSLSocket) signer.tlsContext().getSocketFactory().createSocket(host, port);
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            for (byte[] field : new byte[][]{password, signer.certificate.getEncoded(), deviceName.getBytes(StandardCharsets.UTF_8)}) {
                out.writeInt(field.length);
                out.write(field);
            }
            out.flush();
            if (new DataInputStream(socket.getInputStream()).read() != 1) {
                throw new IllegalStateException("The device refused the pairing code.");
            }
        } catch (IllegalStateException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("Pairing failed: " + e, e);
        }
    }

    @Override
    public void close() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignored) {
        }
    }
}
