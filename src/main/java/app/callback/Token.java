package app.callback;

import app.core.CallbackBase;

/**
 * Marker interface.
 */
public interface Token extends CallbackBase {}
