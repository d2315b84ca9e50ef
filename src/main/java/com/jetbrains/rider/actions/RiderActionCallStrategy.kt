package com.jetbrains.rider.actions

/**
 * Where a language's support policy wants an action to run.
 */
enum class RiderActionCallStrategy {
    BACKEND_ONLY,
    BACKEND_FIRST,
    FRONTEND_FIRST
}
