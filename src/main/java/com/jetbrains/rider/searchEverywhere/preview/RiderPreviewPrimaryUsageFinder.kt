/*
 * Computes the range that Search Everywhere highlights in its preview, for either a file or a
 * symbol, by asking the backend through the solution's preview ranges model. For a file, unindexed
 * files with backend features get a fake element directly. Otherwise each project-file entity is
 * paired with its owning project, and a range is requested for pairs whose project has a custom
 * location. For a symbol, the item's key is sent and the returned range is wrapped in a fake
 * element. Backend calls block the calling thread cancellably, and no Disposable is returned.
 */
package com.jetbrains.rider.searchEverywhere.preview

import com.intellij.ide.actions.searcheverywhere.SearchEverywherePreviewPrimaryUsageFinder
import com.intellij.openapi.Disposable
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.Project
import com.intellij.platform.backend.workspace.WorkspaceModel
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.usageView.UsageInfo
import com.jetbrains.rd.ide.model.RdFileProjectDataForPreview
import com.jetbrains.rd.ide.model.RdSymbolDataForPreview
import com.jetbrains.rd.ide.model.previewRangesModel
import com.jetbrains.rdclient.gotoType.ProtocolNavigationItem
import com.jetbrains.rider.daemon.RiderHighlightingSupport
import com.jetbrains.rider.editors.hasAnyBackendFeature
import com.jetbrains.rider.ijent.extensions.toRdPath
import com.jetbrains.rider.model.RdCustomLocation
import com.jetbrains.rider.model.RdProjectFileDescriptor
import com.jetbrains.rider.projectView.solution
import com.jetbrains.rider.projectView.workspace.findParent
import com.jetbrains.rider.projectView.workspace.isProject
import com.jetbrains.rider.projectView.workspace.getProjectModelEntities
import com.jetbrains.rider.projectView.workspace.shouldBeIndexed

private class RiderPreviewPrimaryUsageFinder : SearchEverywherePreviewPrimaryUsageFinder {
    override fun tryFindPrimaryUsageInfo(psiFile: PsiFile): Pair<UsageInfo, Disposable?>? {
        val project = psiFile.project
        val document = psiFile.viewProvider.document ?: return null
        val vFile = FileDocumentManager.getInstance().getFile(document) ?: return null

        if (!shouldBeIndexed(project, vFile) && psiFile.hasAnyBackendFeature()) {
            // File is not indexed but supports some backend features,
            // so show the raw text and the preview is not empty
            val nonIndexedFilePsi = RiderNonIndexedFileFakePsiElement(psiFile)
            // The 0..0 range marks no text, so the preview shows the file without a highlight.
            return UsageInfo(nonIndexedFilePsi, 0, 0) to null
        }

        // A file can map to several project model entities; a pair is kept only when the entity
        // has a project-file descriptor and some ancestor project entity has a descriptor.
        val projectFileDescriptorAndActualProjectDescriptor = WorkspaceModel.getInstance(project).getProjectModelEntities(vFile, project)
            .mapNotNull { entity ->
                val descriptor = entity.descriptor as? RdProjectFileDescriptor ?: return@mapNotNull null
                val projectDescriptor = entity.findParent { it.isProject() }?.descriptor ?: return@mapNotNull null
                descriptor to projectDescriptor
            }

        // With no pairs the method gives no usage at all, unlike the fallback below, which still
        // yields a 0..0 usage.
        if (projectFileDescriptorAndActualProjectDescriptor.isEmpty()) return null

        // mapNotNull on a list is eager, so a backend request is sent for every pair that passes
        // the checks, and firstOrNull then keeps only the first result.
        val range = projectFileDescriptorAndActualProjectDescriptor.mapNotNull { (projectFileDescriptor, projectDescriptor) ->
            val location = projectDescriptor.location ?: return@mapNotNull null
            // Pairs whose project has no custom location are skipped without a request.
            if (location !is RdCustomLocation) return@mapNotNull null

            val customLocation = location.customLocation
            // A file with no canonical path skips every pair, so range ends up null.
            val canonicalFilePath = vFile.canonicalPath?.toRdPath() ?: return@mapNotNull null
            val buildAction = projectFileDescriptor.buildAction

            val rdModel = project.solution.previewRangesModel
            val request = RdFileProjectDataForPreview(customLocation, canonicalFilePath, buildAction)
            runBlockingCancellable { rdModel.eagerPreviewRequest.startSuspending(request) }
        }.firstOrNull()


        // If every pair was skipped, range is null and the usage falls back to an empty range at
        // offset 0.
        val usageInfo = if (range != null) UsageInfo(psiFile, range.startOffset, range.endOffset) else UsageInfo(psiFile, 0, 0)
        return usageInfo to null
    }

    override fun tryFindPsiElementForUsageInfo(project: Project, psiElement: PsiElement): PsiElement? {
        // Only protocol navigation items carry the key needed for a symbol request; any other
        // element gives null.
        val navigationItem = psiElement as? ProtocolNavigationItem ?: return null
        val symbolKey = navigationItem.key ?: return null

        val rdModel = project.solution.previewRangesModel
        val request = RdSymbolDataForPreview(symbolKey, navigationItem.searchItemData)
        val range = runBlockingCancellable { rdModel.eagerPreviewRequest.startSuspending(request) }

        val fakePsiElement = RiderSymbolFakePsiElement(range, navigationItem)
        // The fake element's parent is the navigation item's parent, so an invalid or missing
        // parent discards the result.
        return if (fakePsiElement.parent?.isValid == true) fakePsiElement else null
    }

    override fun readRangeFromUsageInfo(info: UsageInfo): Pair<Int, Int>? {
        val vFile = info.virtualFile ?: return null
        // Files without Rider highlighting support give no range.
        if (!RiderHighlightingSupport.isAvailable(vFile)) {
            return null
        }

        // Any exception from navigationRange is turned into a null range.
        return try {
            info.navigationRange.run { startOffset to endOffset }
        } catch (e: Exception) {
            null
        }
    }
}
