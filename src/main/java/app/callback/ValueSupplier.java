package app.callback;

import app.core.CallbackBase;

/**
 * Callback that takes no arguments and supplies a value.
 */
public interface ValueSupplier extends CallbackBase {
    /**
     * Takes no arguments; the supplied value comes back untyped, so callers cast it.
     */
    Object get();
}
