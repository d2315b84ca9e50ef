/*
 * Action that stops a running backend profiling session by completing the deferred it was created
 * with. It is always visible and enabled, even during indexing.
 */
package com.jetbrains.rider.diagnostics

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAware
import com.jetbrains.rider.settings.RdClientDotnetBundle
import kotlinx.coroutines.CompletableDeferred

class RiderStopProfilingAction(val deferred: CompletableDeferred<Unit>): AnAction(RdClientDotnetBundle.message("action.RiderStopProfiling.text")), DumbAware {
  override fun update(e: AnActionEvent) {
    e.presentation.setVisible(true)
    e.presentation.setEnabled(true)
  }

  override fun actionPerformed(e: AnActionEvent) {
    // Completing releases whatever code awaits this deferred. Further clicks after the first have
    // no effect.
    deferred.complete(Unit)
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    // update only sets flags, so it can run on a background thread.
    return ActionUpdateThread.BGT
  }
}
