package com.jetbrains.rider.protocol

/**
 * The system properties that have the backend profiled from its start.
 */
object InternalAutoBackendProfilingInfo {
    /** The snapshot kind to profile the backend with; unset, the backend starts unprofiled. */
    const val RIDER_BACKEND_JET_RUN_WITH_SNAPSHOT = "rider.backend.jet.run.with.snapshot"

    /** True to profile with the installed global tool rather than the bundled profiler. */
    const val RIDER_BACKEND_JET_PROFILER_USE_GLOBAL = "rider.backend.jet.profiler.use.global"
}
