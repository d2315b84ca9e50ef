/*
 * Entity type descriptor for ProjectModelPathBridgingEntity: it ties the entity interface to its
 * implementation builder class. Its invoke operator creates a builder holding the given URLs and
 * entity source. Only after those are set does it run the optional init lambda, which can
 * therefore add fields or replace them.
 */
package com.jetbrains.rider.projectView.workspace

import com.intellij.platform.workspace.storage.EntitySource
import com.intellij.platform.workspace.storage.EntityType
import com.intellij.platform.workspace.storage.impl.containers.toMutableWorkspaceList
import com.intellij.platform.workspace.storage.url.VirtualFileUrl
import com.jetbrains.rider.projectView.workspace.impl.ProjectModelPathBridgingEntityImpl

internal object ProjectModelPathBridgingEntityType :
  EntityType<ProjectModelPathBridgingEntity, ProjectModelPathBridgingEntityBuilder>() {
  override val entityClass: Class<ProjectModelPathBridgingEntity> get() = ProjectModelPathBridgingEntity::class.java
  override fun getEntityImplBuilderClass(): Class<*> = ProjectModelPathBridgingEntityImpl.Builder::class.java

  operator fun invoke(
    urls: List<VirtualFileUrl>,
    entitySource: EntitySource,
    init: (ProjectModelPathBridgingEntityBuilder.() -> Unit)? = null,
  ): ProjectModelPathBridgingEntityBuilder {
    val builder = builder()
    // The URL list is copied into a mutable workspace list instead of being stored as passed.
    builder.urls = urls.toMutableWorkspaceList()
    builder.entitySource = entitySource
    init?.invoke(builder)
    return builder
  }
}
