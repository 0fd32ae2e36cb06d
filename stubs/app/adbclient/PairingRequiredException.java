// Part of the ADB client stand-in (see AdbSession): the device refused this key, which has not been
// paired with it.
package app.adbclient;

public class PairingRequiredException extends AdbException {
    public PairingRequiredException(String message) {
        super(message);
    }
}
