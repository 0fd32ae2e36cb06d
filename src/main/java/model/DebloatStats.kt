package model

/** The figures of a finished run, as the DEBLOAT_STATS log line gives them. */
data class DebloatStats(
    val removed: Int = 0,
    val disabled: Int = 0,
    val battery: Int = 0,
    val storage: Int = 0,
    val duration: Int = 0
)
