/*
 * Mutable builder form of RepoViewedProjectEntity, which the workspace model uses to create the
 * entity and modify it. updateRepoViewedEntityShouldIndex changes shouldIndex through this
 * interface.
 */
package com.jetbrains.rider.projectView.workspace

import com.intellij.platform.workspace.storage.EntitySource
import com.intellij.platform.workspace.storage.GeneratedCodeApiVersion
import com.intellij.platform.workspace.storage.WorkspaceEntity
import com.intellij.platform.workspace.storage.url.VirtualFileUrl

@GeneratedCodeApiVersion(3)
interface RepoViewedProjectEntityBuilder : WorkspaceEntity.Builder<RepoViewedProjectEntity> {
  override var entitySource: EntitySource
  var shouldIndex: Boolean
  var kind: RepoViewedProjectEntityKind
  var projectFileUrl: VirtualFileUrl
  var directoryRootUrl: VirtualFileUrl
}
