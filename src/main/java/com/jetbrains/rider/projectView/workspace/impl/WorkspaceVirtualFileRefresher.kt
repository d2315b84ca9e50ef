package com.jetbrains.rider.projectView.workspace.impl

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.platform.workspace.storage.url.VirtualFileUrl
import com.jetbrains.rider.projectView.workspace.ProjectModelEntity
import java.util.concurrent.ConcurrentHashMap

/**
 * The files on disk that the project model's nodes stand for, which the IDE keeps refreshed.
 */
@Service(Service.Level.PROJECT)
class WorkspaceVirtualFileRefresher {
  private val urls = ConcurrentHashMap.newKeySet<VirtualFileUrl>()

  fun register(entity: ProjectModelEntity) {
    entity.url?.let { urls.add(it) }
    urls.addAll(entity.alternativeUrls)
  }

  companion object {
    fun getInstance(project: Project): WorkspaceVirtualFileRefresher = project.service()
  }
}
