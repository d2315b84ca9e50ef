/*
 * Adds an action that profiles the IDE's own backend process. update offers it only while a
 * backend exists and no session holds its pid, and actionPerformed hands the run to
 * DotnetSelfProfilerRunner on a background coroutine. A CompletableDeferred is the session's stop
 * signal. It is given to the stop action while recording runs and removed in finally, matched by
 * identity.
 */
package com.jetbrains.rider.diagnostics

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ex.ActionManagerEx
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.threading.coroutines.launch
import com.jetbrains.rdclient.actions.addActionToGroup
import com.jetbrains.rdclient.actions.removeActionFromGroup
import com.jetbrains.rider.diagnostics.dotnetSelfProfiling.DotnetSelfProfilerRunner
import com.jetbrains.rider.diagnostics.dotnetSelfProfiling.ProfiledProcessInfo
import com.jetbrains.rider.diagnostics.dotnetSelfProfiling.SnapshotKind
import com.jetbrains.rider.protocol.IProtocolHostWithBackend
import com.jetbrains.rider.protocol.protocolHost
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import java.util.function.Supplier

/**
 * Profiles the project's backend process with the bundled profiler, recording a snapshot of
 * [kind]. A memory snapshot is taken at once; other kinds record until the stop action
 * (RiderStopProfiling, in group ProfileRiderInternalDotnetProcess while they run) is performed or
 * the backend's connection ends.
 */
open class StartProfilingAction(private val kind: SnapshotKind, text: Supplier<String>) : AnAction(), DumbAware {
  init {
    templatePresentation.setText(text)
  }

  override fun getActionUpdateThread() = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    val info = e.project?.let(::backendProcess)
    // Hidden while any session holds this pid, since the runner refuses a second session on one
    // process.
    e.presentation.isEnabledAndVisible = info != null && !DotnetSelfProfilerRunner.isUnderProfiling(info.pid)
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    val info = backendProcess(project) ?: return
    val protocolHost = project.protocolHost
    val stop = CompletableDeferred<Unit>()
    // A memory snapshot has no recording span. Completing the deferred up front makes waitForStop
    // return at once, so "stop" is sent right after attaching.
    if (kind == SnapshotKind.Memory) stop.complete(Unit)

    // The run is not tied to the action event. It ends through the stop signal, through
    // projectFlow turning null, or when the profiler exits.
    Lifetime.Eternal.launch(Dispatchers.IO) {
      val projectFlow = protocolHost.lifetime.createNestedDisposableResettableFlow(protocolHost.protocol, project)
      try {
        val snapshotFile = try {
          // The stop action comes once the process is claimed, so a start that fails leaves the running session's one alone.
          DotnetSelfProfilerRunner.startProfiling(info, ProfilerArgs(kind, "", false), projectFlow) { if (kind != SnapshotKind.Memory) registerStopAction(stop); stop.await() }
        }
        catch (e: Throwable) {
          // The failure is reported, then rethrown so the coroutine still fails. The finally runs
          // either way.
          DotnetSelfProfilingCommon.notifyFailedToCaptureSnapshot(projectFlow)
          throw e
        }
        DotnetSelfProfilingCommon.showSnapshotSavedNotification(snapshotFile, projectFlow.value)
      }
      finally {
        // This also runs for Memory, where nothing was registered. The identity check then returns
        // without touching any other session's action.
        unregisterStopAction(stop)
      }
    }
  }

  /**
   * A protocol host without a backend process gives null, which disables the action.
   */
  private fun backendProcess(project: Project): ProfiledProcessInfo? =
    (project.protocolHost as? IProtocolHostWithBackend)?.resharperProcess?.let { ProfiledProcessInfo(it.backendPid, "Backend") }

  private fun registerStopAction(stop: CompletableDeferred<Unit>) {
    val actionManager = ActionManagerEx.getInstanceEx()
    actionManager.registerAction(STOP_ACTION_ID, RiderStopProfilingAction(stop))
    addActionToGroup(GROUP_ID, STOP_ACTION_ID, actionManager.asActionRuntimeRegistrar())
  }

  private fun unregisterStopAction(stop: CompletableDeferred<Unit>) {
    val actionManager = ActionManagerEx.getInstanceEx()
    // A registered action that holds another deferred is left in place.
    if ((actionManager.getAction(STOP_ACTION_ID) as? RiderStopProfilingAction)?.deferred !== stop) return
    removeActionFromGroup(GROUP_ID, STOP_ACTION_ID, actionManager.asActionRuntimeRegistrar())
    actionManager.unregisterAction(STOP_ACTION_ID)
  }

  companion object {
    const val STOP_ACTION_ID = "RiderStopProfiling"
    private const val GROUP_ID = "ProfileRiderInternalDotnetProcess"
  }
}
