// Stand-in for the IDE platform (host): exceptions that steer control flow and must not be logged
// as failures.
package com.intellij.openapi.diagnostic

import kotlin.coroutines.cancellation.CancellationException

interface ControlFlowException

/** Throws [e] again when it is a cancellation or another control-flow exception. */
fun rethrowControlFlowException(e: Throwable) {
    if (e is ControlFlowException || e is CancellationException) throw e
}
