// Stand-in for the IDE platform (host): a write action on the event thread, run from a coroutine.
package com.intellij.openapi.application

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import javax.swing.SwingUtilities
import kotlin.coroutines.CoroutineContext

private object SwingEventThread : CoroutineDispatcher() {
    override fun isDispatchNeeded(context: CoroutineContext) = !SwingUtilities.isEventDispatchThread()
    override fun dispatch(context: CoroutineContext, block: Runnable) = SwingUtilities.invokeLater(block)
}

/** Runs [action] on the event thread inside a write action and returns its result. */
suspend fun <T> edtWriteAction(action: () -> T): T =
    withContext(SwingEventThread) { ApplicationManager.getApplication().runWriteAction(com.intellij.openapi.util.Computable(action)) }
