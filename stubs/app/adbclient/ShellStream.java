// Part of the ADB client stand-in (see AdbSession): reads what a shell stream on the device prints.
package app.adbclient;

import java.io.IOException;

public class ShellStream {
    public AdbChannel stream;

    public int read(byte[] buffer, int offset, int length) throws IOException {
        return stream.read(buffer, offset, length);
    }
}
