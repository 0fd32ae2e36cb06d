package app.callback;

import kotlin.Function;

/**
 * Marker interface.
 */
public interface Signal extends Function<Object> {}
