package com.jetbrains.rider.diagnostics

import com.intellij.diagnostic.VMOptions
import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.idea.AppMode
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.util.Disposer
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.protocol.InternalAutoBackendProfilingInfo
import com.jetbrains.rider.protocol.protocolHost
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

internal fun isRunningFromSources(): Boolean = PluginManagerCore.isRunningFromSources() || AppMode.isRunningFromDevBuild()

/**
 * The backend starts unprofiled from the next start on: the profiling option leaves the user VM
 * options, where there are any.
 */
internal fun disableRestartWithAutoProfiling() {
  if (VMOptions.getUserOptionsFile() != null) {
    VMOptions.setProperty(InternalAutoBackendProfilingInfo.RIDER_BACKEND_JET_RUN_WITH_SNAPSHOT, null)
  }
}

/**
 * The project whose connection [protocol] is, until a lifetime nested in this one ends: when this
 * lifetime ends or [disposable] is disposed, the value turns null.
 */
internal fun Lifetime.createNestedDisposableResettableFlow(protocol: IProtocol, disposable: Disposable): StateFlow<Project?> {
  val flow = MutableStateFlow(ProjectManager.getInstance().openProjects.firstOrNull { it.protocolHost.protocol === protocol })
  val nested = createNested()
  nested.onTermination { flow.value = null }
  Disposer.register(disposable) { nested.terminate() }
  return flow
}
