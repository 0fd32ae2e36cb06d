package setup

/** Stage of the main screen's work: IDLE until connected, READY, RUNNING a removal, COMPLETED. */
enum class ProcessState {
    IDLE,
    READY,
    RUNNING,
    COMPLETED
}
