// Stand-in for the IDE platform (host): logging helpers.
package com.intellij.openapi.diagnostic

import kotlin.coroutines.cancellation.CancellationException

/** Trace lines are built only when detailed logging is on. */
inline fun Logger.trace(message: () -> String) {
    if (isDebugEnabled) debug(message())
}

/** Runs [block]; a failure other than a cancellation is logged as an error and gives null. */
inline fun <T> Logger.runAndLogException(block: () -> T): T? =
    try {
        block()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        error(e)
        null
    }
