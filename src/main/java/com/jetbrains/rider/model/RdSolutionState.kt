package com.jetbrains.rider.model

/**
 * How the backend loaded the solution.
 */
enum class RdSolutionState {
    Default,
    WithErrors,
    WithWarnings
}
