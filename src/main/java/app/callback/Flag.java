package app.callback;

import app.core.CallbackBase;

/**
 * Marker interface.
 */
public interface Flag extends CallbackBase {}
