// Stand-in for the IDE platform (host): the check a long walk makes to see whether its work was cancelled.
package com.intellij.openapi.progress

object ProgressManager {
    /** Work on an interrupted thread counts as cancelled. */
    @JvmStatic
    fun checkCanceled() {
        if (Thread.currentThread().isInterrupted) throw ProcessCanceledException()
    }
}
