package app.callback;

import kotlin.Function;

/**
 * Marker interface.
 */
public interface Flag extends Function<Object> {}
