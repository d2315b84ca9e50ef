package com.jetbrains.rider.projectView.workspace.impl

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.platform.backend.workspace.WorkspaceModel
import com.intellij.platform.workspace.storage.MutableEntityStorage
import com.jetbrains.rider.projectView.workspace.ProjectModelEntity
import com.jetbrains.rider.projectView.workspace.getSolutionEntity

/**
 * How the workspace model of a project starts: from the model it already held when the project
 * opened (warm), or empty (cold), in which case the backend's first model is shown as a prototype.
 */
@Service(Service.Level.PROJECT)
class WorkspaceModelInitializer(project: Project) {
  private val startedWithSolution = WorkspaceModel.getInstance(project).getSolutionEntity() != null

  /** True when the workspace model started with a solution, which serves until the sync. */
  fun isApplicable(): Boolean = startedWithSolution

  fun isColdStart(): Boolean = !startedWithSolution

  /** The backend's tree in [initialBuilder] takes the place of the tree [builder] holds. */
  fun merge(initialBuilder: MutableEntityStorage, solutionEntity: ProjectModelEntity, builder: MutableEntityStorage, existingSolutionEntity: ProjectModelEntity) {
    LOG.info("Merge ${solutionEntity.name} over ${existingSolutionEntity.name}")
    builder.removeEntity(existingSolutionEntity)
    builder.replaceBySource({ it is WorkspaceModelUpdater.RiderBackendEntitySource }, initialBuilder)
  }

  /** Logs where the tree shown before the sync differs from the backend's. */
  fun validateFrontendWorkspaceModel(frontendSolutionEntity: ProjectModelEntity?, backendSolutionEntity: ProjectModelEntity?) {
    if (frontendSolutionEntity == null || backendSolutionEntity == null) return
    val frontend = paths(frontendSolutionEntity)
    val backend = paths(backendSolutionEntity)
    if (frontend != backend) {
      LOG.warn("The model shown before the sync differs from the backend's: missing ${backend - frontend}, extra ${frontend - backend}")
    }
  }

  private fun paths(entity: ProjectModelEntity, prefix: String = ""): Set<String> {
    val path = prefix + "/" + entity.name
    return setOf(path) + entity.childrenEntities.flatMap { paths(it, path) }
  }

  companion object {
    fun getInstance(project: Project): WorkspaceModelInitializer = project.service()
  }
}
