/*
 * Builds a menu factory that forwards Alt+Enter requests to the backend's altEnterMenuModel calls.
 * The request is built once, when the factory is made. Items, preview and execute therefore all
 * answer for the same document text and caret offset, even if the editor changes afterwards.
 * Preview and execute wrap that same request together with an item key.
 */
package com.jetbrains.rider.intentions.altEnter

import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.jetbrains.rdclient.services.IdeBackend
import com.jetbrains.rider.model.AltEnterMenuItem
import com.jetbrains.rider.model.AltEnterMenuItemRequest
import com.jetbrains.rider.model.AltEnterMenuPreview
import com.jetbrains.rider.model.AltEnterMenuRequest
import com.jetbrains.rider.model.altEnterMenuModel
import com.jetbrains.rider.projectView.solution
import com.jetbrains.rider.services.popups.nova.PopupItem

/** The backend's Alt+Enter menu, asked for the document's text at the caret as it is now. */
class BackendAltEnterActions : AltEnterActionsExtension {
    override fun createBulbMenuModelFactory(project: Project, editor: EditorEx, file: PsiFile): BulbMenuModelFactory? {
        // Without a backend for the project there is no model to ask, so this source offers no
        // menu at all.
        if (IdeBackend.tryGetInstance(project) == null) return null
        val model = project.solution.altEnterMenuModel
        val document = editor.document
        // The name comes from the document's file, falling back to the PSI file's name when the
        // document has no file; the text and offset are taken together from the same editor.
        val request = AltEnterMenuRequest(FileDocumentManager.getInstance().getFile(document)?.name ?: file.name, document.text, editor.caretModel.offset)
        return object : BulbMenuModelFactory {
            override suspend fun getItems(): List<PopupItem> = model.items.startSuspending(request).map(::toPopupItem)
            override suspend fun getPreview(key: String): AltEnterMenuPreview? = model.preview.startSuspending(AltEnterMenuItemRequest(request, key))
            override suspend fun execute(key: String): String? = model.execute.startSuspending(AltEnterMenuItemRequest(request, key))
        }
    }

    /**
     * Converts sub-items recursively, so the popup gets the backend's whole menu tree at any
     * depth.
     */
    private fun toPopupItem(item: AltEnterMenuItem): PopupItem = PopupItem(item.key, item.text, item.subItems.map(::toPopupItem))
}
