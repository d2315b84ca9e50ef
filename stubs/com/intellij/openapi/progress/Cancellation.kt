// Stand-in for the IDE platform (host): cancellation of the work a progress runs.
package com.intellij.openapi.progress

import com.intellij.openapi.diagnostic.ControlFlowException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking

/** The work was cancelled; it is not a failure. */
class ProcessCanceledException(cause: Throwable? = null) : RuntimeException(cause), ControlFlowException

/** Runs [action] in a coroutine and waits for it; its cancellation comes out as an exception. */
fun <T> runBlockingCancellable(action: suspend CoroutineScope.() -> T): T = runBlocking { action() }
