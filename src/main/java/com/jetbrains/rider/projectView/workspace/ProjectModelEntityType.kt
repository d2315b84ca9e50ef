/*
 * Entity type descriptor for ProjectModelEntity: it links the entity interface to its
 * implementation builder class. Its invoke operator returns a builder filled with the item
 * descriptor, the alternative URLs and the entity source. An optional init lambda then runs on
 * that builder, after the required fields, so whatever it assigns wins.
 */
package com.jetbrains.rider.projectView.workspace

import com.intellij.platform.workspace.storage.EntitySource
import com.intellij.platform.workspace.storage.EntityType
import com.intellij.platform.workspace.storage.impl.containers.toMutableWorkspaceList
import com.intellij.platform.workspace.storage.url.VirtualFileUrl
import com.jetbrains.rider.model.RdProjectModelItemDescriptor
import com.jetbrains.rider.projectView.workspace.impl.ProjectModelEntityImpl

internal object ProjectModelEntityType : EntityType<ProjectModelEntity, ProjectModelEntityBuilder>() {
  override val entityClass: Class<ProjectModelEntity> get() = ProjectModelEntity::class.java
  override fun getEntityImplBuilderClass(): Class<*> = ProjectModelEntityImpl.Builder::class.java

  operator fun invoke(
    descriptor: RdProjectModelItemDescriptor,
    alternativeUrls: List<VirtualFileUrl>,
    entitySource: EntitySource,
    init: (ProjectModelEntityBuilder.() -> Unit)? = null,
  ): ProjectModelEntityBuilder {
    val builder = builder()
    builder.descriptor = descriptor
    // The caller's plain list is converted to a mutable workspace list before it is stored in the
    // builder.
    builder.alternativeUrls = alternativeUrls.toMutableWorkspaceList()
    builder.entitySource = entitySource
    init?.invoke(builder)
    return builder
  }
}
