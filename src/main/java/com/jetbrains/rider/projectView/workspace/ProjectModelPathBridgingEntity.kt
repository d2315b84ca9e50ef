package com.jetbrains.rider.projectView.workspace

import com.intellij.platform.workspace.storage.EntitySource
import com.intellij.platform.workspace.storage.GeneratedCodeApiVersion
import com.intellij.platform.workspace.storage.WorkspaceEntity
import com.intellij.platform.workspace.storage.url.VirtualFileUrl

/**
 * The folders between the solution's folder and a project outside it, which the project's node
 * bridges to; it goes with that node.
 */
interface ProjectModelPathBridgingEntity : WorkspaceEntity {
  val urls: List<VirtualFileUrl>
  val bridgesFrom: ProjectModelEntity
}

@GeneratedCodeApiVersion(3)
interface ProjectModelPathBridgingEntityBuilder : WorkspaceEntity.Builder<ProjectModelPathBridgingEntity> {
  override var entitySource: EntitySource
  var urls: MutableList<VirtualFileUrl>
  var bridgesFrom: ProjectModelEntityBuilder
}

@JvmOverloads
@JvmName("createProjectModelPathBridgingEntity")
fun createProjectModelPathBridgingEntity(
  urls: List<VirtualFileUrl>,
  entitySource: EntitySource,
  init: (ProjectModelPathBridgingEntityBuilder.() -> Unit)? = null,
): ProjectModelPathBridgingEntityBuilder = ProjectModelPathBridgingEntityType(urls, entitySource, init)
