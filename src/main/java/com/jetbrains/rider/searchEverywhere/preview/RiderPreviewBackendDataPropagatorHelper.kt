/*
 * Turns a Search Everywhere hit into preview requests for the backend. doMakeDataForPropagation
 * resolves the hit to its PSI file and then to its virtual file. It finds the project-model
 * entities that are project files for that file and pairs each with its nearest project ancestor.
 * Only pairs whose project sits at a custom location are kept. doPropagate fires that list on the
 * solution's preview model, so the data is built under a read lock off the UI thread before it is
 * passed there.
 */
package com.jetbrains.rider.searchEverywhere.preview

import com.intellij.ide.actions.searcheverywhere.PSIPresentationBgRendererWrapper
import com.intellij.ide.actions.searcheverywhere.SearchEverywhereFoundElementInfo
import com.intellij.navigation.PsiElementNavigationItem
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.platform.backend.workspace.WorkspaceModel
import com.intellij.psi.PsiFile
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread
import com.intellij.util.concurrency.annotations.RequiresReadLock
import com.jetbrains.rd.ide.model.previewRangesModel
import com.jetbrains.rd.ide.model.RdFileProjectDataForPreview
import com.jetbrains.rider.ijent.extensions.toRdPath
import com.jetbrains.rider.model.RdCustomLocation
import com.jetbrains.rider.model.RdProjectFileDescriptor
import com.jetbrains.rider.projectView.solution
import com.jetbrains.rider.projectView.workspace.findParent
import com.jetbrains.rider.projectView.workspace.getProjectModelEntities
import com.jetbrains.rider.projectView.workspace.isProject
import com.jetbrains.rider.projectView.workspace.isProjectFile

class RiderPreviewBackendDataPropagatorHelper(private val project: Project) {
  @RequiresReadLock
  @RequiresBackgroundThread
  fun doMakeDataForPropagation(foundElementInfo: SearchEverywhereFoundElementInfo): List<RdFileProjectDataForPreview> {
    // A hit that cannot be turned into PSI yields an empty list, and so do the null checks that
    // follow.
    val element = PSIPresentationBgRendererWrapper.toPsi(foundElementInfo.element) ?: return emptyList()

    // A file hit is used as it is; a navigation item contributes the file that holds its target
    // element.
    val file: PsiFile = when (element) {
      is PsiFile -> element
      is PsiElementNavigationItem -> element.targetElement?.containingFile
      else -> null
    } ?: return emptyList()

    val document = file.viewProvider.document ?: return emptyList()

    val vFile = FileDocumentManager.getInstance().getFile(document) ?: return emptyList()

    val workspaceModel = WorkspaceModel.getInstance(project)

    val vFileEntities = workspaceModel.getProjectModelEntities(vFile, project).filter { it.isProjectFile() }

    // This list keeps the order of vFileEntities, so the zip below pairs each project-file entity
    // with its own project, which may be null.
    val projectEntitiesPerVirtualFile = vFileEntities.map { it.findParent { entity -> entity.isProject() } }

    return vFileEntities.zip(projectEntitiesPerVirtualFile).mapNotNull {
      val projectEntity = it.second

      val location = projectEntity?.descriptor?.location

      // Entities with no project, or with a project at a non-custom location, are dropped here.
      if (location !is RdCustomLocation) return@mapNotNull null

      val customLocation = location.customLocation
      val path = vFile.canonicalPath?.toRdPath() ?: return@mapNotNull null
      val descr = it.first.descriptor

      if (descr is RdProjectFileDescriptor) {
        RdFileProjectDataForPreview(customLocation, path, descr.buildAction)
      } else
        null
    }
  }

  @RequiresBackgroundThread
  fun doPropagate(data: List<RdFileProjectDataForPreview>) {
    val requestPreviewsForSlice = project.solution.previewRangesModel.requestPreviewsForSlice
    // Fires even when the list is empty.
    requestPreviewsForSlice.fire(data.toTypedArray())
  }
}
