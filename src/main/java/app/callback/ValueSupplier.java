package app.callback;

import kotlin.jvm.functions.Function0;

/**
 * Callback that takes no arguments and supplies a value.
 */
public interface ValueSupplier extends Function0<Object> {
    /**
     * Takes no arguments; the supplied value comes back untyped, so callers cast it.
     */
    Object supply();

    default Object invoke() {
        return supply();
    }
}
