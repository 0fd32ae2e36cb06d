package app.model

/** Three optimisation counts shown on the results cards. */
class OptimizationProgress(
    @JvmField val first: Int,
    @JvmField val second: Int,
    @JvmField val third: Int
)
