package com.jetbrains.rider.projectView.workspace.impl

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.platform.workspace.storage.MutableEntityStorage
import com.jetbrains.rider.projectView.workspace.PROJECT_MODEL_ID_MAPPING_IDENTIFIER
import com.jetbrains.rider.projectView.workspace.ProjectModelEntity
import java.util.concurrent.ConcurrentHashMap

/**
 * The nodes whose children the backend sends only when they are expanded: each, by its backend id,
 * waits until the backend says all its children have come.
 */
@Service(Service.Level.PROJECT)
class WorkspaceEntityExpandSupport {
  private val waiting = ConcurrentHashMap.newKeySet<Int>()

  fun onNodeAddedOrUpdated(builder: MutableEntityStorage, entity: ProjectModelEntity) {
    val id = builder.getExternalMapping(PROJECT_MODEL_ID_MAPPING_IDENTIFIER).getDataByEntity(entity) ?: return
    if (entity.descriptor.loadChildrenLazily) waiting.add(id) else waiting.remove(id)
  }

  fun expandCompleted(builder: MutableEntityStorage, entity: ProjectModelEntity) {
    val id = builder.getExternalMapping(PROJECT_MODEL_ID_MAPPING_IDENTIFIER).getDataByEntity(entity) ?: return
    if (waiting.remove(id)) LOG.info("Children of ${entity.name} [$id] have come")
  }

  companion object {
    fun getInstance(project: Project): WorkspaceEntityExpandSupport = project.service()
  }
}
