package com.jetbrains.rider.projectView.workspace.impl

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project

/**
 * Hears when a project's workspace model has caught up with the backend; registered at the
 * extension point com.jetbrains.rider.workspaceGlobalListener.
 */
interface WorkspaceGlobalListener {
  fun syncModelReady(project: Project)

  companion object {
    private val EP_NAME = ExtensionPointName<WorkspaceGlobalListener>("com.jetbrains.rider.workspaceGlobalListener")

    /** While true, the workspace model waits before it catches up with the backend. */
    @Volatile
    var syncProhibited: Boolean = false

    fun fireEvents(action: (WorkspaceGlobalListener) -> Unit) = EP_NAME.extensionList.forEach(action)
  }
}
