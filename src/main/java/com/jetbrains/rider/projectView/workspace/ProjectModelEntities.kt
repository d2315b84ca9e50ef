package com.jetbrains.rider.projectView.workspace

import com.intellij.openapi.project.Project
import com.intellij.platform.backend.workspace.WorkspaceModel
import com.intellij.platform.workspace.storage.EntityStorage
import com.intellij.platform.workspace.storage.ExternalMappingKey

/** The backend's id of each node of the project model, kept beside its entity. */
val PROJECT_MODEL_ID_MAPPING_IDENTIFIER: ExternalMappingKey<Int> = ExternalMappingKey.create("rider.project.model.id")

/** The backend's id of this node in the project's current workspace model; null when it has none. */
fun ProjectModelEntity.getId(project: Project): Int? =
  WorkspaceModel.getInstance(project).currentSnapshot.getExternalMapping(PROJECT_MODEL_ID_MAPPING_IDENTIFIER).getDataByEntity(this)

/** The node of the solution, the root of the project model; null before the backend sent it. */
fun EntityStorage.getSolutionEntity(): ProjectModelEntity? =
  entities(SolutionPointerEntity::class.java).firstOrNull()?.solutionEntity

fun WorkspaceModel.getSolutionEntity(): ProjectModelEntity? = currentSnapshot.getSolutionEntity()
