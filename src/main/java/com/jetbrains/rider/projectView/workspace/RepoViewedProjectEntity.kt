/*
 * Defines the workspace-model entity that records a repo-viewed root, its project file and whether
 * it should be indexed, together with Project extensions that query and edit these entities.
 * Queries read the current workspace snapshot. A file counts as repo-viewed when its URL equals an
 * entity's directory root or lies under it, and the indexed check also requires shouldIndex. Edits
 * run inside suspend workspaceModel.update calls. The ensure functions look up an entity by the
 * root's own URL and either set its shouldIndex flag or add a new PACKAGE_JSON entity under
 * RepoViewedEntitySource.
 */
package com.jetbrains.rider.projectView.workspace

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.backend.workspace.workspaceModel
import com.intellij.platform.workspace.storage.WorkspaceEntity
import com.intellij.platform.workspace.storage.url.VirtualFileUrl

interface RepoViewedProjectEntity : WorkspaceEntity {
  val shouldIndex: Boolean
  val kind: RepoViewedProjectEntityKind
  val projectFileUrl: VirtualFileUrl
  val directoryRootUrl: VirtualFileUrl
}

// == Does any repo-viewed entity match the predicate (by default any entity, indexed or not)?
internal fun Project.anyRepoViewedEntity(
  predicate: (repoViewedProjectEntity: RepoViewedProjectEntity) -> Boolean = { true }
) = workspaceModel.currentSnapshot
  .entities(RepoViewedProjectEntity::class.java)
  .any(predicate)

// == First repo-viewed entity matching the predicate, or null
internal fun Project.firstRepoViewedEntityOrNull(
  predicate: (repoViewedProjectEntity: RepoViewedProjectEntity) -> Boolean = { true }
): RepoViewedProjectEntity? = workspaceModel.currentSnapshot
  .entities(RepoViewedProjectEntity::class.java)
  .firstOrNull(predicate)

// == Is the file under the root of an indexed / any repo-viewed entity?
internal fun Project.isFileRepoViewedAndIndexed(virtualFile: VirtualFile): Boolean {
  // If the URL manager holds no URL object for this file, the result is false and no entity is
  // scanned.
  val fileUrl = workspaceModel.virtualFileUrlManager.findByUrl(virtualFile.url) ?: return false
  // The root itself matches, and what is under it; only entities flagged for indexing count.
  return anyRepoViewedEntity { repoViewedEntity ->
    repoViewedEntity.shouldIndex && fileUrl.url.isEqualOrUnder(repoViewedEntity.directoryRootUrl.url)
  }
}

/**
 * Uses the same under-root test as the indexed check but ignores shouldIndex, so non-indexed roots
 * also count.
 */
internal fun Project.isFileRepoViewed(virtualFile: VirtualFile): Boolean {
  val fileUrl = workspaceModel.virtualFileUrlManager.findByUrl(virtualFile.url) ?: return false
  return anyRepoViewedEntity { repoViewedEntity ->
    fileUrl.url.isEqualOrUnder(repoViewedEntity.directoryRootUrl.url)
  }
}

private fun String.isEqualOrUnder(rootUrl: String) = this == rootUrl || startsWith(rootUrl.trimEnd('/') + "/")

/**
 * The URL index is searched for this exact URL, so the function finds only an entity that
 * references the file's own URL. An entity whose root merely contains the file is not found. The
 * first repo-viewed hit is returned.
 */
internal fun Project.tryGetRepoViewedEntityWithDir(virtualFile: VirtualFile): RepoViewedProjectEntity? {
  return workspaceModel.virtualFileUrlManager.findByUrl(virtualFile.url)
    ?.let { url -> workspaceModel.currentSnapshot.virtualFileUrlIndex.findEntitiesByUrl(url) }
    ?.filterIsInstance<RepoViewedProjectEntity>()
    ?.firstOrNull()
}

// == Add or update the repo-viewed entity
internal suspend fun Project.addIndexedRepoViewedPackageJsonRootToWorkspace(
  root: VirtualFile,
  targetPackageJson: VirtualFile,
) {
  // The URLs are got or created rather than only looked up, so the new entity can reference them
  // even if they were never registered.
  workspaceModel.update("Add a repo viewed content root to the workspace: $root") {
    val contentRootUrl = workspaceModel.virtualFileUrlManager.getOrCreateFromUrl(root.url)
    val projectFileUrl = workspaceModel.virtualFileUrlManager.getOrCreateFromUrl(targetPackageJson.url)

    // Passing true marks the root for indexing. This is the only difference from the non-indexed
    // variant below.
    val entity = createRepoViewedProjectEntity(
      true,
      RepoViewedProjectEntityKind.PACKAGE_JSON,
      projectFileUrl,
      contentRootUrl,
      RepoViewedEntitySource
    )
    // No existing entity is checked here; ensureIndexedRepoViewedPackageJsonRootInWorkspace does
    // that lookup before calling this.
    it.addEntity(entity)
  }
}

internal suspend fun Project.addNonIndexedRepoViewedPackageJsonRootToWorkspace(
  root: VirtualFile,
  targetPackageJson: VirtualFile,
) {
  workspaceModel.update("Add a repo viewed content root to the workspace: $root") {
    val contentRootUrl = workspaceModel.virtualFileUrlManager.getOrCreateFromUrl(root.url)
    val projectFileUrl = workspaceModel.virtualFileUrlManager.getOrCreateFromUrl(targetPackageJson.url)

    val entity = createRepoViewedProjectEntity(
      false,
      RepoViewedProjectEntityKind.PACKAGE_JSON,
      projectFileUrl,
      contentRootUrl,
      RepoViewedEntitySource
    )
    it.addEntity(entity)
  }
}

internal suspend fun Project.updateRepoViewedEntityShouldIndex(
  entity: RepoViewedProjectEntity,
  newShouldIndex: Boolean
) {
  workspaceModel.update("Update repo viewed content root: $entity") {
    // The stored entity is edited through its builder, and only shouldIndex changes; kind and both
    // URLs keep their values.
    it.modifyEntity(RepoViewedProjectEntityBuilder::class.java, entity) {
      shouldIndex = newShouldIndex
    }
  }
}

internal suspend fun Project.ensureIndexedRepoViewedPackageJsonRootInWorkspace(
  root: VirtualFile,
  targetPackageJson: VirtualFile,
) {
  // The lookup uses the root's URL. When an entity already exists, only its flag is set, so it
  // keeps its earlier project file URL even if targetPackageJson differs.
  val existentEntity = tryGetRepoViewedEntityWithDir(root)
  if (existentEntity != null) {
    return updateRepoViewedEntityShouldIndex(existentEntity, true)
  }
  return addIndexedRepoViewedPackageJsonRootToWorkspace(root, targetPackageJson)
}

/**
 * Mirrors the indexed ensure: an existing entity for the root gets shouldIndex false. Otherwise a
 * PACKAGE_JSON entity with shouldIndex false is added.
 */
internal suspend fun Project.ensureNonIndexedRepoViewedRootInWorkspace(
  root: VirtualFile,
  targetPackageJson: VirtualFile,
) {
  val existentEntity = tryGetRepoViewedEntityWithDir(root)
  if (existentEntity != null) {
    return updateRepoViewedEntityShouldIndex(existentEntity, false)
  }
  return addNonIndexedRepoViewedPackageJsonRootToWorkspace(root, targetPackageJson)
}
