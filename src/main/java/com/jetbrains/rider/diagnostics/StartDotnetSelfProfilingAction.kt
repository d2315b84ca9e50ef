/*
 * Provides an IDE action that profiles one of the internal .NET processes that is not already
 * under profiling, and shows a stop action while the session runs. A dialog collects the snapshot
 * kind, the process, extra arguments and, only in source or dev builds, a dotTrace executable
 * choice. The dialog's result then drives the companion startProfiling on an IO coroutine. Inside
 * the runner's block a per-pid stop action is added to the ProfileRiderInternalDotnetProcess
 * group. Invoking it cancels the waiting job, which ends the block and removes the action, and a
 * saved or failed notification follows.
 */
package com.jetbrains.rider.diagnostics

import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.idea.AppMode
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ex.ActionManagerEx
import com.intellij.openapi.observable.properties.AtomicBooleanProperty
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import com.jetbrains.rd.platform.util.getApplicationOrNull
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.threading.coroutines.launch
import com.jetbrains.rdclient.actions.addActionToGroup
import com.jetbrains.rdclient.actions.removeActionFromGroup
import com.jetbrains.rider.diagnostics.dotnetSelfProfiling.DotnetSelfProfilerRunner
import com.jetbrains.rider.diagnostics.dotnetSelfProfiling.DotnetSelfProfilingProcesses
import com.jetbrains.rider.diagnostics.dotnetSelfProfiling.ProfiledProcessInfo
import com.jetbrains.rider.diagnostics.dotnetSelfProfiling.SnapshotKind
import com.jetbrains.rider.protocol.IProtocolHostWithBackend
import com.jetbrains.rider.protocol.protocolHost
import com.jetbrains.rider.protocol.getProtocolManager
import com.jetbrains.rider.settings.RdClientDotnetBundle
import java.io.File
import javax.swing.JComponent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class StartDotnetSelfProfilingAction : AnAction(RdClientDotnetBundle.message("action.StartDotnetSelfProfilingAction.text")), DumbAware {
  companion object {
    /**
     * The profiling session lasts exactly as long as the waitForStop job, so the caller decides
     * when the snapshot is taken.
     */
    suspend fun startProfiling(info: ProfiledProcessInfo, args: ProfilerArgs, projectFlow: StateFlow<Project?>, waitForStop: suspend CoroutineScope.() -> Unit): File {
      val snapshotFile = try {
        DotnetSelfProfilerRunner.startProfiling(info, args, projectFlow) {
          // The job is launched in the runner block's scope, so cancelling it from the stop action
          // makes the join below return.
          val waitForStopJob = launch { waitForStop() }
          val actionManager = ActionManagerEx.getInstanceEx()
          val action = StopDotnetSelfProfilingAction(info, waitForStopJob)
          // The pid suffix keeps ids distinct when several processes are profiled at once, e.g.
          // pid 4120 gives StopDotnetSelfProfilingAction4120.
          val id = "StopDotnetSelfProfilingAction${info.pid}"
          actionManager.registerAction(id, action)
          addActionToGroup("ProfileRiderInternalDotnetProcess", id, actionManager.asActionRuntimeRegistrar())
          try {
            waitForStopJob.join()
          } finally {
            // Runs in finally so the stop action disappears even when the wait is cancelled or the
            // runner throws.
            removeActionFromGroup("ProfileRiderInternalDotnetProcess", id, actionManager.asActionRuntimeRegistrar())
            actionManager.unregisterAction(id)
          }
        }
      } catch (e: Throwable) {
        // Any Throwable, including cancellation, produces the failure notification and is then
        // rethrown unchanged.
        DotnetSelfProfilingCommon.notifyFailedToCaptureSnapshot(projectFlow)
        throw e
      }

      // projectFlow.value is read only at this point, so it may be null if the project has gone.
      DotnetSelfProfilingCommon.showSnapshotSavedNotification(snapshotFile, projectFlow.value)

      return snapshotFile
    }
  }
  override fun getActionUpdateThread() = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    // Runs on a background thread (see getActionUpdateThread), so the process scan does not block
    // the UI.
    val thereAreProcessesToProfile = getProcessesToProfile().isNotEmpty()
    e.presentation.isEnabledAndVisible = thereAreProcessesToProfile
  }

  /**
   * Processes already being profiled are excluded, which also keeps a pid from getting a second
   * stop action id.
   */
  private fun getProcessesToProfile() = DotnetSelfProfilingProcesses.getProcesses().filterNot {
    DotnetSelfProfilerRunner.isUnderProfiling(it.pid)
  }

  override fun actionPerformed(e: AnActionEvent) {
    val processesToProfile = getProcessesToProfile()
    // The list is recomputed because it may have emptied since update ran.
    if (processesToProfile.isEmpty()) return

    val project = e.project
    val dialog = object : DialogWrapper(project) {

      // These fields are bound to the panel's controls and receive the user's choices when the
      // panel is applied.
      var info: ProfiledProcessInfo? = processesToProfile.first()
      var kind: SnapshotKind? = SnapshotKind.Sampling
      var additionalArgs: String = ""
      val globalToolInstalled = AtomicBooleanProperty(false)
      var useGlobalTool: Boolean = false

      init {
        title = RdClientDotnetBundle.message("action.StartDotnetSelfProfilingAction.text")
        init()
      }

      override fun createCenterPanel(): JComponent {
        val shouldHaveDotTraceExeSelector = PluginManagerCore.isRunningFromSources() || AppMode.isRunningFromDevBuild()
        // Declared before assignment so the selector's callback can reset the very panel it
        // belongs to, reloading bound values such as useGlobalTool.
        var dialogPanel: DialogPanel? = null
        dialogPanel = panel {
          row(RdClientDotnetBundle.message("dialog.self.profiling.type")) {
            comboBox(listOf(SnapshotKind.Sampling, SnapshotKind.Timeline, SnapshotKind.Memory))
              .bindItem(::kind)
          }
          if (shouldHaveDotTraceExeSelector) {
            dotTraceExeSelector(e.project ?: ProjectManager.getInstance().defaultProject, globalToolInstalled, ::useGlobalTool) {
              dialogPanel?.reset()
            }
          }
          row(RdClientDotnetBundle.message("dialog.self.profiling.process")) {
            comboBox(processesToProfile)
              .bindItem(::info)
          }
          row(RdClientDotnetBundle.message("dialog.self.profiling.args")) {
            textField().bindText(::additionalArgs)
          }
        }
        return dialogPanel
      }
    }
    dialog.show()
    if (!dialog.isOK) return

    // A null kind ends the action silently.
    val kind = dialog.kind ?: return
    val kindInfo = dialog.info!!

    // The project's host is preferred; otherwise the application must have exactly one protocol
    // host, and none or several raises an error.
    val protocolHost = e.project?.protocolHost ?: getApplicationOrNull()
      ?.let(::getProtocolManager)
      ?.protocolHosts
      ?.singleOrNull() as IProtocolHostWithBackend? ?: error("Failed to get protocol host")

    val profilerArgs = ProfilerArgs(kind, dialog.additionalArgs, dialog.useGlobalTool)

    Lifetime.Eternal.launch(Dispatchers.IO) {
      // The flow is nested in the host's lifetime, so the project it carries follows the protocol
      // connection.
      startProfiling(kindInfo, profilerArgs, protocolHost.lifetime.createNestedDisposableResettableFlow(protocolHost.protocol, EmptyDisposable.INSTANCE)) {
        // Runs until the stop action cancels this job
        while (true) {
          // The loop never finishes by itself; only cancellation of this job ends profiling.
          delay(Long.MAX_VALUE)
        }
      }
    }
  }

  private class StopDotnetSelfProfilingAction(info: ProfiledProcessInfo, val job: Job) : AnAction(
    RdClientDotnetBundle.message("action.StopDotnetSelfProfilingAction.text", info)
  ), DumbAware {
    override fun getActionUpdateThread() = ActionUpdateThread.BGT

    override fun update(e: AnActionEvent) {
      // Always shown while registered, because registration lasts only for the running session.
      e.presentation.isEnabledAndVisible = true
    }

    override fun actionPerformed(e: AnActionEvent) {
      job.cancel()
    }
  }
}
