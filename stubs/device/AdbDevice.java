// Stand-in for the phone's ADB daemon with Wireless Debugging on, which is a host here, not part
// of the app. It listens on 127.0.0.1 only: a connect port that speaks ADB over TLS and accepts
// only paired keys, and a pairing port that accepts the code it was started with (see
// app.adbclient.PairingClient). Its "shell:" stream behaves like adbd's interactive shell: typed
// lines are echoed as a terminal does, and bash (which reads "&>" as Android's shell does) runs
// them with the pm, am and cmd scripts of bin/, which keep the packages of user 0 in the file
// "packages" of its state folder.
// Run alone: java device.AdbDevice <state folder> <pairing code>; it prints its two ports.
package device;

import app.adb.AdbKeyMaterial;
import app.adbclient.AdbMessage;
import app.auth.AdbSigner;
import app.keys.KeyMaterialFactory;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.X509TrustManager;

public final class AdbDevice implements Closeable {
    public final File stateDir;
    private final String pairingCode;
    private final File binDir;
    private final ServerSocket connectServer;
    private final ServerSocket pairingServer;
    private final SSLContext tls;
    private final File pairedKeys;
    private final Set<Socket> open = ConcurrentHashMap.newKeySet();

    /** packages: "name system" or "name user", installed and enabled for user 0 at the start. */
    public AdbDevice(File stateDir, String pairingCode, String... packages) throws Exception {
        this.stateDir = stateDir;
        this.pairingCode = pairingCode;
        // The shell's pm, am and cmd are the scripts of this folder, set by the system property
        // device.bin, not Android's tools.
        this.binDir = new File(System.getProperty("device.bin", "stubs/device/bin")).getAbsoluteFile();
        stateDir.mkdirs();
        File packageFile = new File(stateDir, "packages");
        if (!packageFile.exists()) {
            StringBuilder lines = new StringBuilder();
            for (String line : packages) {
                lines.append(line).append(" installed enabled\n");
            }
            Files.write(packageFile.toPath(), lines.toString().getBytes(StandardCharsets.UTF_8));
        }
        pairedKeys = new File(stateDir, "adb_keys");
        pairedKeys.createNewFile();
        AdbKeyMaterial identity = KeyMaterialFactory.INSTANCE.create(new File(stateDir, "adbd_key"), new File(stateDir, "adbd_key.cert"));
        // Both ports share one TLS context. A client is let in only if its public key's Base64
        // line is in adb_keys, which only this stub's pairing writes.
        tls = new AdbSigner(0, identity.privateKey, identity.certificate).tlsContext(new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                if (!isPaired(chain[0])) {
                    throw new CertificateException("This key was never paired with the device.");
                }
            }

            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        });
        // A phone's adbd listens on its network address. Here both ports bind to loopback, on
        // ports the system picks.
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        connectServer = new ServerSocket(0, 50, loopback);
        pairingServer = tls.getServerSocketFactory().createServerSocket(0, 50, loopback);
        accept(connectServer, this::serveAdb);
        accept(pairingServer, this::servePairing);
    }

    public int connectPort() {
        return connectServer.getLocalPort();
    }

    public int pairingPort() {
        return pairingServer.getLocalPort();
    }

    /** The package file's lines: name, system or user, installed or uninstalled, enabled or disabled-user. */
    public String packages() throws IOException {
        return new String(Files.readAllBytes(new File(stateDir, "packages").toPath()), StandardCharsets.UTF_8);
    }

    /** The phone leaves the network: its ports close and open connections drop. */
    @Override
    public void close() throws IOException {
        connectServer.close();
        pairingServer.close();
        for (Socket socket : open) {
            socket.close();
        }
    }

    public static void main(String[] args) throws Exception {
        AdbDevice device = new AdbDevice(new File(args[0]), args[1]);
        System.out.println("connect port " + device.connectPort() + ", pairing port " + device.pairingPort());
    }

    private interface Connection {
        void serve(Socket socket) throws Exception;
    }

    private void accept(ServerSocket server, Connection connection) {
        daemon(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    open.add(socket);
                    daemon(() -> {
                        try (Socket s = socket) {
                            connection.serve(s);
                        } catch (Exception ignored) {
                        }
                        open.remove(socket);
                    });
                } catch (IOException ignored) {
                }
            }
        });
    }

    private static void daemon(Runnable body) {
        Thread thread = new Thread(body, "adb-device");
        thread.setDaemon(true);
        thread.start();
    }

    private synchronized boolean isPaired(X509Certificate certificate) {
        try {
            String key = Base64.getEncoder().encodeToString(certificate.getPublicKey().getEncoded());
            return Files.readAllLines(pairedKeys.toPath()).contains(key);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Pairing here is a plain exchange, not adbd's SPAKE2. It reads three length-prefixed fields
     * and compares the first as text with the code. The second is read as the client's
     * certificate, and the third is not used. One byte answers 1 or 0.
     */
    private void servePairing(Socket socket) throws Exception {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        byte[][] fields = new byte[3][];
        for (int i = 0; i < 3; i++) {
            fields[i] = new byte[in.readInt()];
            in.readFully(fields[i]);
        }
        boolean accepted = pairingCode.equals(new String(fields[0], StandardCharsets.UTF_8));
        if (accepted) {
            X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new java.io.ByteArrayInputStream(fields[1]));
            synchronized (this) {
                Files.write(pairedKeys.toPath(), (Base64.getEncoder().encodeToString(certificate.getPublicKey().getEncoded()) + "\n")
                        .getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
            }
        }
        socket.getOutputStream().write(accepted ? 1 : 0);
        socket.getOutputStream().flush();
    }

    private void serveAdb(Socket socket) throws Exception {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        if (AdbMessage.read(in).command != AdbMessage.CNXN) {
            return;
        }
        new AdbMessage(AdbMessage.STLS, AdbMessage.STLS_VERSION, 0, new byte[0]).write(socket.getOutputStream());
        if (AdbMessage.read(in).command != AdbMessage.STLS) {
            return;
        }
        SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(socket, null, socket.getPort(), true);
        secure.setUseClientMode(false);
        secure.setNeedClientAuth(true);
        secure.startHandshake();
        OutputStream out = secure.getOutputStream();
        in = new DataInputStream(secure.getInputStream());
        // The banner's product fields are fixed, and its only feature is cmd.
        new AdbMessage(AdbMessage.CNXN, AdbMessage.VERSION, AdbMessage.MAX_PAYLOAD,
                "device::ro.product.name=stand-in;ro.product.model=stand-in;ro.product.device=stand-in;features=cmd").write(out);
        Map<Integer, Shell> shells = new ConcurrentHashMap<>();
        int lastId = 0;
        try {
            while (true) {
                AdbMessage message = AdbMessage.read(in);
                Shell shell = shells.get(message.arg1);
                if (message.command == AdbMessage.OPEN) {
                    String destination = new String(message.payload, StandardCharsets.UTF_8);
                    // Only shell: streams are served; any other service is refused with CLSE.
                    if (!destination.startsWith("shell:")) {
                        new AdbMessage(AdbMessage.CLSE, 0, message.arg0, new byte[0]).write(out);
                        continue;
                    }
                    shell = new Shell(++lastId, message.arg0, out);
                    shells.put(shell.localId, shell);
                    new AdbMessage(AdbMessage.OKAY, shell.localId, shell.remoteId, new byte[0]).write(out);
                    shell.start();
                } else if (shell == null) {
                    continue;
                } else if (message.command == AdbMessage.WRTE) {
                    new AdbMessage(AdbMessage.OKAY, shell.localId, shell.remoteId, new byte[0]).write(out);
                    shell.typed(message.payload);
                } else if (message.command == AdbMessage.OKAY) {
                    shell.okay.release();
                } else if (message.command == AdbMessage.CLSE) {
                    shells.remove(shell.localId);
                    shell.process.destroy();
                }
            }
        } finally {
            for (Shell shell : shells.values()) {
                shell.process.destroy();
            }
        }
    }

    /** One "shell:" stream: bash on pipes, with a terminal's echo of what is typed. */
    private final class Shell {
        final int localId;
        final int remoteId;
        final OutputStream out;
        final Semaphore okay = new Semaphore(0);
        final LinkedBlockingQueue<byte[]> outgoing = new LinkedBlockingQueue<>();
        Process process;

        Shell(int localId, int remoteId, OutputStream out) {
            this.localId = localId;
            this.remoteId = remoteId;
            this.out = out;
        }

        void start() throws IOException {
            // Real adbd gives shell: a PTY. This stub runs bash on pipes instead, so terminal()
            // adds the echo and the "\r\n" line ends a PTY would give.
            ProcessBuilder builder = new ProcessBuilder("/bin/bash").redirectErrorStream(true);
            builder.environment().put("PATH", binDir + File.pathSeparator + System.getenv("PATH"));
            builder.environment().put("DEVICE_STATE", stateDir.getAbsolutePath());
            process = builder.start();
            daemon(() -> {
                byte[] buffer = new byte[4096];
                try (InputStream output = process.getInputStream()) {
                    for (int n; (n = output.read(buffer)) > 0; ) {
                        outgoing.add(terminal(Arrays.copyOf(buffer, n)));
                    }
                } catch (IOException ignored) {
                }
                outgoing.add(new byte[0]);
            });
            daemon(() -> {
                try {
                    for (byte[] data; (data = outgoing.take()).length > 0; ) {
                        new AdbMessage(AdbMessage.WRTE, localId, remoteId, data).write(out);
                        okay.acquire();
                    }
                    new AdbMessage(AdbMessage.CLSE, localId, remoteId, new byte[0]).write(out);
                } catch (Exception ignored) {
                }
            });
        }

        void typed(byte[] data) throws IOException {
            outgoing.add(terminal(data));
            process.getOutputStream().write(data);
            process.getOutputStream().flush();
        }

        /** A terminal ends lines with "\r\n". */
        byte[] terminal(byte[] data) {
            return new String(data, StandardCharsets.UTF_8).replace("\n", "\r\n").getBytes(StandardCharsets.UTF_8);
        }
    }
}
