/*
 * Helpers for RepoViewedProjectEntity. One edits an existing entity in a mutable storage through
 * its builder. The other creates a new builder with the required fields set by calling
 * RepoViewedProjectEntityType's invoke operator.
 */
@file:JvmName("RepoViewedProjectEntityModifications")

package com.jetbrains.rider.projectView.workspace

import com.intellij.platform.workspace.storage.EntitySource
import com.intellij.platform.workspace.storage.MutableEntityStorage
import com.intellij.platform.workspace.storage.url.VirtualFileUrl

fun MutableEntityStorage.modifyRepoViewedProjectEntity(
  entity: RepoViewedProjectEntity,
  modification: RepoViewedProjectEntityBuilder.() -> Unit,
): RepoViewedProjectEntity {
  // The builder class tells modifyEntity which builder type to run the modification lambda on; the
  // function returns the entity that modifyEntity gives back.
  return modifyEntity(RepoViewedProjectEntityBuilder::class.java, entity, modification)
}

/**
 * Java callers get an extra overload that omits init.
 */
@JvmOverloads
@JvmName("createRepoViewedProjectEntity")
fun createRepoViewedProjectEntity(
  shouldIndex: Boolean,
  kind: RepoViewedProjectEntityKind,
  projectFileUrl: VirtualFileUrl,
  directoryRootUrl: VirtualFileUrl,
  entitySource: EntitySource,
  init: (RepoViewedProjectEntityBuilder.() -> Unit)? = null,
  ): RepoViewedProjectEntityBuilder = RepoViewedProjectEntityType(shouldIndex, kind, projectFileUrl, directoryRootUrl, entitySource, init)
