package app.callback;

import app.core.CallbackBase;

/**
 * Marker interface.
 */
public interface Handle extends CallbackBase {}
