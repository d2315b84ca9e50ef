/*
 * Routes the alt-enter intention popup to a backend-driven Rider menu when an IdeBackend is
 * available and does not ask for the IDEA menu, and otherwise delegates to the platform handler.
 * invoke keeps the intentions UI from hiding for the whole platform call. showIntentionHint, the
 * platform hook for showing the hint, forwards to createAndShowPopup with no position and no
 * customization. That method gathers bulb menu model factories, builds show flags from registry
 * keys, and hands everything to showPopupMenu. A callback passed to showPopupMenu then adds an
 * optional intention preview and an Alt+Enter key binding to the created list popup.
 */
package com.jetbrains.rider.intentions.altEnter

import com.intellij.codeInsight.daemon.impl.IntentionsUI
import com.intellij.codeInsight.intention.impl.ShowIntentionActionsHandler
import com.intellij.codeInsight.intention.impl.preview.PreviewHandler
import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopupListener
import com.intellij.openapi.ui.popup.LightweightWindowEvent
import com.intellij.openapi.ui.popup.ListPopup
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.registry.Registry
import com.intellij.psi.PsiFile
import com.intellij.ui.awt.RelativePoint
import com.intellij.ui.popup.list.ListPopupImpl
import com.jetbrains.rdclient.services.IdeBackend
import com.jetbrains.rdclient.util.idea.getFileTypeByName
import com.jetbrains.rider.services.popups.nova.PopupItem
import com.jetbrains.rider.services.popups.nova.PopupViewModel
import com.jetbrains.rider.services.popups.nova.ShowFlags
import java.awt.event.ActionEvent
import java.awt.event.InputEvent
import java.awt.event.KeyEvent
import java.util.EnumSet
import javax.swing.AbstractAction
import com.intellij.openapi.fileTypes.FileTypes

// Shows Rider's alt-enter menu when the backend provides one, otherwise falls back to the platform intention popup.
class RiderShowIntentionActionsHandler : ShowIntentionActionsHandler() {

    /**
     * The companion extends RiderPopupMenuController, which is where the unqualified showPopupMenu
     * call below comes from, and it also holds the logger.
     */
    companion object : RiderPopupMenuController() {
        private val LOG = Logger.getInstance(RiderShowIntentionActionsHandler::class.java)
    }

    override fun invoke(project: Project, editor: Editor, psiFile: PsiFile) {
        // Keep the intentions UI from hiding while the handler runs
        val ui = IntentionsUI.getInstance(project) as? DotNetIntentionsUI
        // When the UI is not a DotNetIntentionsUI, a fresh empty disposable stands in, so the
        // finally block can dispose without a null check.
        val suppressHide = ui?.suppressHide() ?: Disposer.newDisposable()
        try {
            super.invoke(project, editor, psiFile)
        }
        finally {
            // Runs even if super.invoke throws, so hide suppression is always released.
            Disposer.dispose(suppressHide)
        }
    }

    override fun showIntentionHint(project: Project, editor: Editor, file: PsiFile, showFeedbackOnEmptyMenu: Boolean) {
        createAndShowPopup(project, editor, file, null, null, showFeedbackOnEmptyMenu)
    }

    /**
     * Returns the shown menu, or null when it falls back to the platform popup. relativePoint is
     * passed only to the layouter, and listPopupCustomization runs on the popup before preview and
     * key wiring are added.
     */
    fun createAndShowPopup(project: Project,
                           e: Editor,
                           file: PsiFile,
                           relativePoint: RelativePoint?,
                           listPopupCustomization: ((ListPopup) -> Unit)?,
                           showFeedbackOnEmptyMenu: Boolean) : RiderPopupMenuController.PopupMenu? {
        LOG.debug("Execute alt-enter action.")
        val editor = e as EditorEx

        val backend = IdeBackend.tryGetInstance(project)
        // With no backend, or when the backend prefers the IDEA menu, the platform popup is shown
        // instead.
        if (backend == null || backend.useIdeaAltEnterMenu()) {
            super.showIntentionHint(project, editor, file, showFeedbackOnEmptyMenu)
            return null
        }

        val handlers =
            AltEnterActionsExtension.getBulbMenuModelFactoriesFor(project, editor, file)

        // With no registered factories, this warns and falls back instead of showing an empty
        // Rider menu.
        if (handlers.isEmpty()) {
            LOG.warn("No one alt-enter handler was registered.")
            super.showIntentionHint(project, editor, file, showFeedbackOnEmptyMenu)
            return null
        }

        // The menu is skipped when it has no items, and the search field is forced on only when
        // the registry flag is set.
        val showFlags = EnumSet.of(ShowFlags.DO_NOTHING_IF_NO_ITEMS)
        if (Registry.`is`("rider.altEnter.search.field.show")) {
            showFlags.add(ShowFlags.ALWAYS_SHOW_SEARCH)
        }

        return showPopupMenu(
            project,
            editor,
            handlers,
            { RiderAltEnterLayouter.createLayouter(project, editor, relativePoint) },
            showFlags,
            (fun(viewModel: PopupViewModel, popup: ListPopupImpl) {
                listPopupCustomization?.invoke(popup)
                // The preview is built only when the registry key is on; otherwise previewHandler
                // stays null and no listener is added.
                val previewHandler = if (Registry.`is`("rider.intention.preview")) {
                    val handler: ((PopupItem?) -> IntentionPreviewInfo) =
                        handler@{ item ->
                            if (item == null) return@handler IntentionPreviewInfo.EMPTY
                            val vFileName = FileDocumentManager.getInstance().getFile(editor.document)?.name
                            // Blocks the calling thread until the view model computes the preview,
                            // while still honouring cancellation. If the document's file type
                            // cannot be resolved by name, plain text is used.
                            runBlockingCancellable {
                                viewModel.calculateIntentionPreviewInfo(
                                    item.key,
                                    vFileName,
                                    { editor.document.getFileTypeByName() ?: FileTypes.PLAIN_TEXT })
                            }
                        }
                    PreviewHandler(project, popup, PopupItem::class.java, handler)
                } else null
                if (previewHandler != null) {
                    popup.addListener(object : JBPopupListener {
                        override fun beforeShown(event: LightweightWindowEvent) {
                            // Calling this before the popup is shown lets the preview open
                            // together with the menu.
                            previewHandler.showInitially()
                        }
                    })
                }

                // Alt+Enter inside the open popup selects the current item as if Alt+Enter were pressed on it
                popup.registerAction("handleAltEnterSelection", KeyEvent.VK_ENTER, InputEvent.ALT_DOWN_MASK,
                    object : AbstractAction() {
                        override fun actionPerformed(e: ActionEvent) {
                            // Builds a synthetic Alt+Enter KEY_PRESSED event on the popup list,
                            // using the timestamp of the triggering action, so that handleSelect
                            // receives the Alt modifier.
                            popup.handleSelect(true, KeyEvent(popup.list, KeyEvent.KEY_PRESSED, e.`when`, InputEvent.ALT_DOWN_MASK, KeyEvent.VK_ENTER, KeyEvent.CHAR_UNDEFINED))
                        }
                    })
            })
        )
    }
}
