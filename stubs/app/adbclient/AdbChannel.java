// Part of the ADB client stand-in (see AdbSession): one stream opened on the device, such as a
// shell. Writes wait for the device's OKAY before the next one, as ADB's flow control requires.
package app.adbclient;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;

public class AdbChannel {
    private static final byte[] END = new byte[0];
    final int localId;
    volatile int remoteId;
    private final AdbSession session;
    private final LinkedBlockingQueue<byte[]> incoming = new LinkedBlockingQueue<>();
    final Semaphore writeReady = new Semaphore(0);
    private byte[] pending = new byte[0];
    private int pendingOffset;
    private volatile boolean closed;

    AdbChannel(AdbSession session, int localId) {
        this.session = session;
        this.localId = localId;
    }

    void received(byte[] data) {
        incoming.add(data);
    }

    void closedByDevice() {
        closed = true;
        incoming.add(END);
        writeReady.release();
    }

    /** Blocks until the device sends data; -1 once the stream is closed and drained. */
    public int read(byte[] buffer, int offset, int length) throws IOException {
        try {
            while (pendingOffset == pending.length) {
                pending = incoming.take();
                pendingOffset = 0;
                if (pending == END) {
                    incoming.add(END);
                    return -1;
                }
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        int count = Math.min(length, pending.length - pendingOffset);
        System.arraycopy(pending, pendingOffset, buffer, offset, count);
        pendingOffset += count;
        return count;
    }

    public void write(byte[] data, int offset, int length) throws IOException {
        if (closed) {
            throw new IOException("Stream closed");
        }
        session.send(new AdbMessage(AdbMessage.WRTE, localId, remoteId, Arrays.copyOfRange(data, offset, offset + length)));
        writeReady.acquireUninterruptibly();
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() throws IOException {
        if (!closed) {
            closed = true;
            incoming.add(END);
            session.send(new AdbMessage(AdbMessage.CLSE, localId, remoteId, new byte[0]));
        }
    }
}
