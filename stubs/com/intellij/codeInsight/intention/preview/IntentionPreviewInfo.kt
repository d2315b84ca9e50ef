// Stand-in for the IDE platform (host): what an intention's preview shows: nothing, or a change of
// a file's text.
package com.intellij.codeInsight.intention.preview

import com.intellij.openapi.fileTypes.FileType

interface IntentionPreviewInfo {
    /** One line a reader can follow: what the preview shows. */
    fun describe(): String

    /** The text that stands in the preview pane. */
    fun render(): String

    class CustomDiff(val fileType: FileType, val fileName: String?, val originalText: String, val modifiedText: String) : IntentionPreviewInfo {
        override fun describe() = "${fileName ?: "(no file)"} (${fileType.name}): " + render().lines().joinToString(" | ")
        override fun render() = (originalText.lines().map { "- $it" } + modifiedText.lines().map { "+ $it" }).joinToString("\n")
    }

    companion object {
        @JvmField
        val EMPTY: IntentionPreviewInfo = object : IntentionPreviewInfo {
            override fun describe() = "nothing to preview"
            override fun render() = ""
        }
    }
}
