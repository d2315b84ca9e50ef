package com.jetbrains.rider.projectView.workspace

import com.intellij.platform.workspace.storage.EntitySource
import com.intellij.platform.workspace.storage.GeneratedCodeApiVersion
import com.intellij.platform.workspace.storage.WorkspaceEntity

/**
 * Points at the node of the solution, the root of the project model; there is one per workspace.
 */
interface SolutionPointerEntity : WorkspaceEntity {
  val solutionEntity: ProjectModelEntity?
}

@GeneratedCodeApiVersion(3)
interface SolutionPointerEntityBuilder : WorkspaceEntity.Builder<SolutionPointerEntity> {
  override var entitySource: EntitySource
  var solutionEntity: ProjectModelEntityBuilder?
}

@JvmOverloads
@JvmName("createSolutionPointerEntity")
fun createSolutionPointerEntity(
  entitySource: EntitySource,
  init: (SolutionPointerEntityBuilder.() -> Unit)? = null,
): SolutionPointerEntityBuilder = SolutionPointerEntityType(entitySource, init)
