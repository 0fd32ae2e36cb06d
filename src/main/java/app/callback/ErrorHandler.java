package app.callback;

import kotlin.Function;

/**
 * Callback that receives an error together with two further values.
 */
public interface ErrorHandler extends Function<Object> {
    /**
     * The two extra values and the result are untyped Objects, so callers must cast.
     */
    Object handle(Throwable error, Object first, Object second);
}
