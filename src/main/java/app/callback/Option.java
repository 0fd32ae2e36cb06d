package app.callback;

import kotlin.Function;

/**
 * Marker interface.
 */
public interface Option extends Function<Object> {}
