package com.jetbrains.rider.projectView.workspace.impl

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.platform.backend.workspace.WorkspaceModel
import com.intellij.platform.workspace.storage.EntitySource
import com.intellij.platform.workspace.storage.EntityStorage
import com.intellij.platform.workspace.storage.MutableEntityStorage
import com.intellij.platform.workspace.storage.builderFrom
import com.intellij.platform.workspace.storage.impl.containers.toMutableWorkspaceList
import com.intellij.platform.workspace.storage.url.VirtualFileUrl
import com.intellij.platform.workspace.storage.url.VirtualFileUrlManager
import com.jetbrains.rider.model.RdCustomLocation
import com.jetbrains.rider.model.RdNameLocation
import com.jetbrains.rider.model.RdProjectDescriptor
import com.jetbrains.rider.model.RdProjectModelItemDescriptor
import com.jetbrains.rider.projectView.workspace.PROJECT_MODEL_ID_MAPPING_IDENTIFIER
import com.jetbrains.rider.projectView.workspace.ProjectModelEntity
import com.jetbrains.rider.projectView.workspace.ProjectModelEntityBuilder
import com.jetbrains.rider.projectView.workspace.ProjectModelPathBridgingEntity
import com.jetbrains.rider.projectView.workspace.ProjectModelPathBridgingEntityBuilder
import com.jetbrains.rider.projectView.workspace.SolutionPointerEntity
import com.jetbrains.rider.projectView.workspace.SolutionPointerEntityBuilder
import com.jetbrains.rider.projectView.workspace.createProjectModelEntity
import com.jetbrains.rider.projectView.workspace.createProjectModelPathBridgingEntity
import com.jetbrains.rider.projectView.workspace.createSolutionPointerEntity
import com.jetbrains.rider.projectView.workspace.getSolutionEntity
import java.util.concurrent.TimeUnit

internal val LOG = Logger.getInstance("#com.jetbrains.rider.projectView.workspace")

internal fun nsToMs(nanoseconds: Long): Long = TimeUnit.NANOSECONDS.toMillis(nanoseconds)

suspend fun updateWorkspaceModelSuspending(project: Project, description: String, updater: (MutableEntityStorage) -> Unit) =
  WorkspaceModel.getInstance(project).update(description, updater)

private fun pathToUrl(manager: VirtualFileUrlManager, path: String) = manager.getOrCreateFromUrl("file://" + path.replace('\\', '/'))

/**
 * Where a node is on disk: its own path, or its name under the folder of its parent (the folder
 * a project file is in, for a project); null for a node that is not on disk.
 */
fun calculateVirtualFileUrl(manager: VirtualFileUrlManager, descriptor: RdProjectModelItemDescriptor, parent: ProjectModelEntity?): VirtualFileUrl? =
  when (val location = descriptor.location) {
    is RdCustomLocation -> pathToUrl(manager, location.customLocation.value)
    is RdNameLocation -> (parent?.alternativeUrls?.firstOrNull() ?: parent?.url)?.let { manager.getOrCreateFromUrl(it.url + "/" + descriptor.name) }
    else -> null
  }

/** The other url a node covers: a project's folder, where that is not the node's own url. */
fun calculateAlternativeVirtualFileUrls(manager: VirtualFileUrlManager, descriptor: RdProjectModelItemDescriptor, url: VirtualFileUrl?): List<VirtualFileUrl> =
  listOfNotNull((descriptor as? RdProjectDescriptor)?.baseDirectory?.let { pathToUrl(manager, it) }?.takeIf { it != url })

/** Adds the node under [parent], or updates [existingEntity] to these values and that parent. */
fun MutableEntityStorage.addOrUpdateProjectModelEntity(
  existingEntity: ProjectModelEntity?,
  descriptor: RdProjectModelItemDescriptor,
  url: VirtualFileUrl?,
  alternativeUrls: List<VirtualFileUrl>,
  parent: ProjectModelEntity?,
  entitySource: EntitySource,
): ProjectModelEntity {
  val parentBuilder = parent?.builderFrom(this) as ProjectModelEntityBuilder?
  if (existingEntity == null) {
    return addEntity(createProjectModelEntity(descriptor, alternativeUrls, entitySource) {
      this.url = url
      this.parentEntity = parentBuilder
    })
  }
  val parentChanged = existingEntity.parentEntity != parent
  return modifyEntity(ProjectModelEntityBuilder::class.java, existingEntity) {
    if (this.descriptor != descriptor) this.descriptor = descriptor
    if (this.url != url) this.url = url
    if (this.alternativeUrls != alternativeUrls) this.alternativeUrls = alternativeUrls.toMutableWorkspaceList()
    if (this.entitySource != entitySource) this.entitySource = entitySource
    if (parentChanged) this.parentEntity = parentBuilder
  }
}

/** Points the workspace's one solution pointer at [solutionEntity]. */
internal fun MutableEntityStorage.addOrUpdateSolutionPointerEntity(solutionEntity: ProjectModelEntity) {
  val solutionBuilder = solutionEntity.builderFrom(this) as ProjectModelEntityBuilder
  val pointer = entities(SolutionPointerEntity::class.java).firstOrNull()
  if (pointer == null) {
    addEntity(createSolutionPointerEntity(solutionEntity.entitySource) { this.solutionEntity = solutionBuilder })
  }
  else if (pointer.solutionEntity != solutionEntity) {
    modifyEntity(SolutionPointerEntityBuilder::class.java, pointer) { this.solutionEntity = solutionBuilder }
  }
}

/**
 * Gives the project's node a bridge over the folders from two levels above the solution's url up
 * to, but not including, the url of the project's parent.
 */
internal fun MutableEntityStorage.registerUrlsToParentEntityUrlAsBridgingProjectEntities(solutionEntity: ProjectModelEntity, projectEntity: ProjectModelEntity) {
  val parentUrl = projectEntity.parentEntity?.url
  val urls = mutableListOf<VirtualFileUrl>()
  var trav: VirtualFileUrl? = solutionEntity.url?.parent?.parent
  while (trav != null && trav != parentUrl) {
    urls.add(trav)
    trav = trav.parent
  }
  addOrUpdatePathBridgingProjectModelEntity(null, urls, projectEntity)
}

/** Sets the urls of [bridge], or adds a bridge with them to [projectEntity] when it has none. */
internal fun MutableEntityStorage.addOrUpdatePathBridgingProjectModelEntity(
  bridge: ProjectModelPathBridgingEntity?,
  urls: List<VirtualFileUrl>,
  projectEntity: ProjectModelEntity,
) {
  if (bridge == null) {
    val projectBuilder = projectEntity.builderFrom(this) as ProjectModelEntityBuilder
    addEntity(createProjectModelPathBridgingEntity(urls, projectEntity.entitySource) { this.bridgesFrom = projectBuilder })
  }
  else if (bridge.urls != urls) {
    modifyEntity(ProjectModelPathBridgingEntityBuilder::class.java, bridge) { this.urls = urls.toMutableWorkspaceList() }
  }
}

/** The project model's tree, one node a line, indented under its parent, with the backend's ids. */
internal fun dumpProjectModel(storage: EntityStorage): String = buildString {
  val mapping = storage.getExternalMapping(PROJECT_MODEL_ID_MAPPING_IDENTIFIER)
  fun dump(entity: ProjectModelEntity, depth: Int) {
    append("  ".repeat(depth)).append(entity.name).append(" [").append(mapping.getDataByEntity(entity)).append("] ").append(entity.url?.url ?: "-").append('\n')
    entity.childrenEntities.forEach { dump(it, depth + 1) }
  }
  storage.getSolutionEntity()?.let { dump(it, 0) } ?: append("No solution\n")
}
