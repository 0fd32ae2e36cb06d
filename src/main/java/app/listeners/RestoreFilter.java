package app.listeners;

/** The restore screen's tabs, in their order. */
public enum RestoreFilter {
    ALL,
    SYSTEM,
    USER
}
