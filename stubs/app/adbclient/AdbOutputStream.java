// Part of the ADB client stand-in (see AdbSession): writes to a stream on the device.
package app.adbclient;

import java.io.IOException;
import java.io.OutputStream;

public class AdbOutputStream extends OutputStream {
    private final AdbChannel channel;

    public AdbOutputStream(AdbChannel channel) {
        this.channel = channel;
    }

    @Override
    public void write(int b) throws IOException {
        write(new byte[]{(byte) b}, 0, 1);
    }

    @Override
    public void write(byte[] data, int offset, int length) throws IOException {
        channel.write(data, offset, length);
    }
}
