package com.jetbrains.rider.services.popups.nova

import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.project.Project
import com.jetbrains.rider.intentions.altEnter.BulbMenuModelFactory

/**
 * The items of a popup menu gathered from its sources, and what is done with them: each item's
 * preview and its run, asked of the source that gave it.
 */
class PopupViewModel(val project: Project, val editor: Editor, private val sources: List<BulbMenuModelFactory>) {
    private val sourceOf = HashMap<String, BulbMenuModelFactory>()

    /** The items of every source, in the sources' order; a key a source before has given stays with that source. */
    suspend fun loadItems(): List<PopupItem> = sources.flatMap { source ->
        source.getItems().also { items ->
            fun remember(item: PopupItem) { sourceOf.putIfAbsent(item.key, source); item.subItems.forEach(::remember) }
            items.forEach(::remember)
        }
    }

    /** The change of the item with [key] as a diff of [fileName]'s text; empty when its source has none. */
    suspend fun calculateIntentionPreviewInfo(key: String, fileName: String?, fileType: () -> FileType): IntentionPreviewInfo {
        val preview = sourceOf[key]?.getPreview(key) ?: return IntentionPreviewInfo.EMPTY
        return IntentionPreviewInfo.CustomDiff(fileType(), fileName, preview.originalText, preview.modifiedText)
    }

    /** Runs [item]: its source gives the document's new text, which is put in the document as one command. */
    suspend fun execute(item: PopupItem) {
        val text = sourceOf[item.key]?.execute(item.key) ?: return
        WriteCommandAction.writeCommandAction(project).run<Throwable> { editor.document.setText(text) }
    }
}
