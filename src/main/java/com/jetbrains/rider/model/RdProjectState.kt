package com.jetbrains.rider.model

/**
 * How the backend loaded a project.
 */
enum class RdProjectState {
    Default,
    WithErrors,
    WithInvalidConfiguration,
    WithMissingPackages,
    WithWarnings
}
