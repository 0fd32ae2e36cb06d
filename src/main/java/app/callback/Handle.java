package app.callback;

import kotlin.Function;

/**
 * Marker interface.
 */
public interface Handle extends Function<Object> {}
