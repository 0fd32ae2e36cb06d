/*
 * Final unchecked exception that passes its message to IllegalStateException, so existing
 * IllegalStateException catches also handle it.
 */
package app.failure;

public final class IllegalStateFailure extends IllegalStateException {

    public IllegalStateFailure(final String message) {
        super(message);
    }
}
