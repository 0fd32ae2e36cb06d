// Part of the ADB client stand-in (see AdbSession): a failure the device reports.
package app.adbclient;

public class AdbException extends Exception {
    public AdbException(String message) {
        super(message);
    }
}
