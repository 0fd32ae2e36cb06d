package listeners;

/** What the access-required screen knows of the user's access. */
public enum AccessStatus {
    UNKNOWN,
    EXPIRED,
    NO_ACCESS_EVER
}
