package com.jetbrains.rider.projectView.workspace

import com.intellij.platform.workspace.storage.WorkspaceEntity
import com.intellij.platform.workspace.storage.url.VirtualFileUrl

/**
 * Both URLs are required; kind has only PACKAGE_JSON.
 */
interface RepoViewedProjectEntity : WorkspaceEntity {
  val shouldIndex: Boolean
  val kind: RepoViewedProjectEntityKind
  val projectFileUrl: VirtualFileUrl
  val directoryRootUrl: VirtualFileUrl
}
