// Stand-in for the IDE platform (host): a progress indicator that tells others when it is
// cancelled.
package com.intellij.openapi.wm.ex

import com.intellij.openapi.progress.ProgressIndicator

interface ProgressIndicatorEx : ProgressIndicator {
    /** Runs [action] when the indicator is cancelled; at once when it is already. */
    fun whenCanceled(action: () -> Unit)
}

open class ProgressIndicatorBase : ProgressIndicatorEx {
    private val onCancel = mutableListOf<() -> Unit>()

    @Volatile
    final override var isCanceled = false
        private set

    override fun cancel() {
        val toRun = synchronized(onCancel) {
            if (isCanceled) return
            isCanceled = true
            onCancel.toList().also { onCancel.clear() }
        }
        toRun.forEach { it() }
    }

    override fun whenCanceled(action: () -> Unit) {
        val added = synchronized(onCancel) { if (!isCanceled) onCancel.add(action) else false }
        if (!added) action()
    }
}
