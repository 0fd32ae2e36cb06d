// Part of the ADB client stand-in (see AdbSession): one message of the ADB wire protocol, a
// 24-byte little-endian header (command, two arguments, payload length, checksum, magic) and its
// payload. The device stand-in speaks it too.
package app.adbclient;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public final class AdbMessage {
    public static final int CNXN = 0x4e584e43, STLS = 0x534c5453, AUTH = 0x48545541, OPEN = 0x4e45504f,
            OKAY = 0x59414b4f, WRTE = 0x45545257, CLSE = 0x45534c43;
    public static final int VERSION = 0x01000001, STLS_VERSION = 0x01000000, MAX_PAYLOAD = 1024 * 1024;

    public final int command;
    public final int arg0;
    public final int arg1;
    public final byte[] payload;

    public AdbMessage(int command, int arg0, int arg1, byte[] payload) {
        this.command = command;
        this.arg0 = arg0;
        this.arg1 = arg1;
        this.payload = payload;
    }

    public AdbMessage(int command, int arg0, int arg1, String payload) {
        this(command, arg0, arg1, (payload + "\0").getBytes(StandardCharsets.UTF_8));
    }

    public static AdbMessage read(DataInputStream in) throws IOException {
        byte[] header = new byte[24];
        in.readFully(header);
        ByteBuffer fields = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
        int command = fields.getInt(), arg0 = fields.getInt(), arg1 = fields.getInt(), length = fields.getInt();
        fields.getInt();
        if (fields.getInt() != ~command || length < 0 || length > MAX_PAYLOAD) {
            throw new IOException("Malformed ADB message");
        }
        byte[] payload = new byte[length];
        in.readFully(payload);
        return new AdbMessage(command, arg0, arg1, payload);
    }

    public void write(OutputStream out) throws IOException {
        int checksum = 0;
        for (byte b : payload) {
            checksum += b & 0xff;
        }
        ByteBuffer message = ByteBuffer.allocate(24 + payload.length).order(ByteOrder.LITTLE_ENDIAN);
        message.putInt(command).putInt(arg0).putInt(arg1).putInt(payload.length).putInt(checksum).putInt(~command).put(payload);
        synchronized (out) {
            out.write(message.array());
            out.flush();
        }
    }
}
