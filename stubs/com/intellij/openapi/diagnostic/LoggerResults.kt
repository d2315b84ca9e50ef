// Stand-in for the IDE platform (host): logging helpers that build a message only when it is
// logged, and that log a failed result instead of throwing it.
package com.intellij.openapi.diagnostic

inline fun Logger.debug(lazyMessage: () -> String) {
    if (isDebugEnabled) debug(lazyMessage())
}

/** The value, or null after logging the failure; a cancellation is thrown on. */
fun <T> Result<T>.getOrLogException(logger: Logger): T? =
    onFailure { if (it is kotlin.coroutines.cancellation.CancellationException) throw it else logger.error(it) }.getOrNull()
