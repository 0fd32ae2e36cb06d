// Stand-in for the ADB client library the app names, which no registry serves (the served ADB
// clients speak plain TCP with RSA only). It speaks ADB's wire protocol as Android 11's Wireless
// Debugging does: CNXN, STLS and TLS with the app's key and certificate, then streams opened with
// OPEN and carried by WRTE, OKAY and CLSE.
package app.adbclient;

import app.auth.AdbSigner;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;

public class AdbSession implements AutoCloseable {
    public String deviceName = "host";
    public final Socket socket = new Socket();
    public volatile boolean connected;
    private final String host;
    private final int port;
    private final AdbSigner signer;
    private final int api;
    private final Map<Integer, AdbChannel> channels = new ConcurrentHashMap<>();
    private int lastLocalId;
    private Socket transport;
    private OutputStream out;

    public AdbSession(String host, int port, AdbSigner signer, int api) {
        this.host = host;
        this.port = port;
        this.signer = signer;
        this.api = api;
    }

    public boolean connect(long timeout, TimeUnit unit) throws IOException, InterruptedException, AdbException {
        int timeoutMs = (int) Math.min(unit.toMillis(timeout), Integer.MAX_VALUE);
        socket.connect(new InetSocketAddress(host, port), timeoutMs);
        socket.setSoTimeout(timeoutMs);
        transport = socket;
        out = socket.getOutputStream();
        DataInputStream in = new DataInputStream(socket.getInputStream());
        send(new AdbMessage(AdbMessage.CNXN, AdbMessage.VERSION, AdbMessage.MAX_PAYLOAD, "host::" + deviceName));
        AdbMessage reply = AdbMessage.read(in);
        if (reply.command == AdbMessage.STLS) {
            // Wireless Debugging exists from Android 11 (API 30) on; an older client has no TLS.
            if (api < 30) {
                throw new AdbException("The device requires TLS, which API level " + api + " does not offer.");
            }
            send(new AdbMessage(AdbMessage.STLS, AdbMessage.STLS_VERSION, 0, new byte[0]));
            try {
                SSLSocket tls = (SSLSocket) signer.tlsContext().getSocketFactory().createSocket(socket, host, port, true);
                tls.setUseClientMode(true);
                tls.startHandshake();
                transport = tls;
                out = tls.getOutputStream();
                in = new DataInputStream(tls.getInputStream());
                reply = AdbMessage.read(in);
            } catch (SSLException e) {
                throw new PairingRequiredException("The device did not accept this key: " + e.getMessage());
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                throw new AdbException("TLS set-up failed: " + e);
            }
        }
        if (reply.command != AdbMessage.CNXN) {
            throw new AdbException("The device answered " + Integer.toHexString(reply.command) + " instead of CNXN.");
        }
        transport.setSoTimeout(0);
        connected = true;
        DataInputStream input = in;
        Thread reader = new Thread(() -> readMessages(input), "adb-session-reader");
        reader.setDaemon(true);
        reader.start();
        return true;
    }

    public AdbChannel openStream(String destination) throws IOException, InterruptedException, AdbException {
        AdbChannel channel;
        synchronized (this) {
            channel = new AdbChannel(this, ++lastLocalId);
        }
        channels.put(channel.localId, channel);
        send(new AdbMessage(AdbMessage.OPEN, channel.localId, 0, destination));
        channel.writeReady.acquire();
        if (channel.isClosed()) {
            throw new AdbException("The device refused to open " + destination);
        }
        return channel;
    }

    void send(AdbMessage message) throws IOException {
        message.write(out);
    }

    private void readMessages(DataInputStream in) {
        try {
            while (true) {
                AdbMessage message = AdbMessage.read(in);
                AdbChannel channel = channels.get(message.arg1);
                if (channel == null) {
                    continue;
                }
                if (message.command == AdbMessage.OKAY) {
                    channel.remoteId = message.arg0;
                    channel.writeReady.release();
                } else if (message.command == AdbMessage.WRTE) {
                    channel.received(message.payload);
                    send(new AdbMessage(AdbMessage.OKAY, channel.localId, message.arg0, new byte[0]));
                } else if (message.command == AdbMessage.CLSE) {
                    channels.remove(channel.localId);
                    channel.closedByDevice();
                }
            }
        } catch (IOException e) {
            close();
        }
    }

    @Override
    public void close() {
        connected = false;
        try {
            (transport != null ? transport : socket).close();
        } catch (IOException ignored) {
        }
        for (AdbChannel channel : channels.values()) {
            channel.closedByDevice();
        }
        channels.clear();
    }
}
