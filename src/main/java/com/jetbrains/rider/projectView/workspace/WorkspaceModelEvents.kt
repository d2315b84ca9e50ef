package com.jetbrains.rider.projectView.workspace

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rider.projectView.workspace.impl.WorkspaceGlobalListener

/**
 * What happened to a project's workspace model: synced turns true once it has caught up with the
 * backend's project model.
 */
@Service(Service.Level.PROJECT)
class WorkspaceModelEvents {
  val synced: Property<Boolean> = Property(false)

  class SyncListener : WorkspaceGlobalListener {
    override fun syncModelReady(project: Project) {
      getInstance(project).synced.set(true)
    }
  }

  companion object {
    fun getInstance(project: Project): WorkspaceModelEvents = project.service()
  }
}
