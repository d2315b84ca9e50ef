package com.jetbrains.rider.projectView.workspace

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.backend.workspace.WorkspaceModel
import com.jetbrains.rider.model.RdProjectDescriptor
import com.jetbrains.rider.model.RdProjectFileDescriptor

/** The nodes of the project model that stand for [file]; a file linked into several projects has one in each. */
fun WorkspaceModel.getProjectModelEntities(file: VirtualFile, project: Project): List<ProjectModelEntity> {
  val url = virtualFileUrlManager.findByUrl(file.url) ?: return emptyList()
  return currentSnapshot.entities(ProjectModelEntity::class.java).filter { it.url == url || url in it.alternativeUrls }.toList()
}

/** The nearest node above this one that [predicate] accepts. */
fun ProjectModelEntity.findParent(predicate: (ProjectModelEntity) -> Boolean): ProjectModelEntity? =
  generateSequence(parentEntity) { it.parentEntity }.firstOrNull(predicate)

fun ProjectModelEntity.isProject(): Boolean = descriptor is RdProjectDescriptor

fun ProjectModelEntity.isProjectFile(): Boolean = descriptor is RdProjectFileDescriptor

/** A file is indexed when the project model holds it. */
fun shouldBeIndexed(project: Project, file: VirtualFile): Boolean =
  WorkspaceModel.getInstance(project).getProjectModelEntities(file, project).isNotEmpty()
