package listeners;

/** The three panels of the login screen. */
public enum LoginScreen {
    CHOICE,
    LOGIN,
    REGISTER
}
