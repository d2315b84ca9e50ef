/*
 * Type descriptor for RepoViewedProjectEntity. It names the entity interface and the
 * implementation builder class. Its invoke operator fills a builder with the required fields and
 * then runs an optional init lambda.
 */
package com.jetbrains.rider.projectView.workspace

import com.intellij.platform.workspace.storage.EntitySource
import com.intellij.platform.workspace.storage.EntityType
import com.intellij.platform.workspace.storage.url.VirtualFileUrl
import com.jetbrains.rider.projectView.workspace.impl.RepoViewedProjectEntityImpl

object RepoViewedProjectEntityType : EntityType<RepoViewedProjectEntity, RepoViewedProjectEntityBuilder>() {
  override val entityClass: Class<RepoViewedProjectEntity> get() = RepoViewedProjectEntity::class.java
  operator fun invoke(
      shouldIndex: Boolean,
      kind: RepoViewedProjectEntityKind,
      projectFileUrl: VirtualFileUrl,
      directoryRootUrl: VirtualFileUrl,
      entitySource: EntitySource,
      init: (RepoViewedProjectEntityBuilder.() -> Unit)? = null,
  ): RepoViewedProjectEntityBuilder {
    val builder = builder()
    builder.shouldIndex = shouldIndex
    builder.kind = kind
    builder.projectFileUrl = projectFileUrl
    builder.directoryRootUrl = directoryRootUrl
    builder.entitySource = entitySource
    // Because init runs after the required fields are assigned, it can read or overwrite them; a
    // null init leaves the builder as filled above.
    init?.invoke(builder)
    return builder
  }
  /**
   * Points the storage at the concrete Impl.Builder class behind the builder interface.
   */
  override fun getEntityImplBuilderClass(): Class<*> = RepoViewedProjectEntityImpl.Builder::class.java
}
