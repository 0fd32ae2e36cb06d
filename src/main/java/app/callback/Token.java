package app.callback;

import kotlin.Function;

/**
 * Marker interface.
 */
public interface Token extends Function<Object> {}
