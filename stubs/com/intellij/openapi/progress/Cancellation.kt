// Stand-in for the IDE platform (host): cancellation of the work a progress runs.
package com.intellij.openapi.progress

import com.intellij.openapi.diagnostic.ControlFlowException

/** The work was cancelled; it is not a failure. */
class ProcessCanceledException(cause: Throwable? = null) : RuntimeException(cause), ControlFlowException
