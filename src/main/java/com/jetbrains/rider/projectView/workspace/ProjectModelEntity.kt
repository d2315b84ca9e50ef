/*
 * Declares the workspace-model entity for a project-model node, its mutable builder and a factory
 * for it. An entity holds a descriptor, an optional url, a list of alternative urls, an optional
 * bridging entity, and parent and child links that form a tree. name is not stored; it is read
 * from the descriptor. createProjectModelEntity takes the required fields, passes them with an
 * optional init block to ProjectModelEntityType, and the block can fill in the rest of the
 * builder.
 */
package com.jetbrains.rider.projectView.workspace

import com.intellij.platform.workspace.storage.EntitySource
import com.intellij.platform.workspace.storage.GeneratedCodeApiVersion
import com.intellij.platform.workspace.storage.WorkspaceEntity
import com.intellij.platform.workspace.storage.url.VirtualFileUrl
import com.jetbrains.rider.model.RdProjectModelItemDescriptor

/**
 * A node of the backend's project model: what it is, where it is on disk (null when it is not),
 * other urls it covers, and its place in the tree.
 */
interface ProjectModelEntity : WorkspaceEntity {
  val descriptor: RdProjectModelItemDescriptor
  val url: VirtualFileUrl?
  val alternativeUrls: List<VirtualFileUrl>
  /**
   * The link to the bridging entity is optional, so a node can exist without one.
   */
  val possibleBridge: ProjectModelPathBridgingEntity?
  val parentEntity: ProjectModelEntity?
  val childrenEntities: List<ProjectModelEntity>

  /**
   * Computed from the descriptor each time it is read, so a node's name always follows its
   * descriptor.
   */
  val name: String get() = descriptor.name
}

@GeneratedCodeApiVersion(3)
interface ProjectModelEntityBuilder : WorkspaceEntity.Builder<ProjectModelEntity> {
  override var entitySource: EntitySource
  var descriptor: RdProjectModelItemDescriptor
  var url: VirtualFileUrl?
  var alternativeUrls: MutableList<VirtualFileUrl>
  /**
   * In the builder the bridging link is a builder too, so a new node and its bridge can be put
   * together before either is stored.
   */
  var possibleBridge: ProjectModelPathBridgingEntityBuilder?
  var parentEntity: ProjectModelEntityBuilder?
  var childrenEntities: List<ProjectModelEntityBuilder>
}

/**
 * JvmOverloads gives Java callers an overload without init, in which init is null.
 */
@JvmOverloads
@JvmName("createProjectModelEntity")
fun createProjectModelEntity(
  descriptor: RdProjectModelItemDescriptor,
  alternativeUrls: List<VirtualFileUrl>,
  entitySource: EntitySource,
  init: (ProjectModelEntityBuilder.() -> Unit)? = null,
): ProjectModelEntityBuilder = ProjectModelEntityType(descriptor, alternativeUrls, entitySource, init)
