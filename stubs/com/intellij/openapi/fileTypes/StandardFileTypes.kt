// Stand-in for the IDE platform (host): the file types the platform itself knows: plain text
// (PlainText.kt), and the unknown type of every file no type claims.
package com.intellij.openapi.fileTypes

import com.intellij.icons.AllIcons
import javax.swing.Icon

object UnknownFileType : FileType {
    override fun getName() = "UNKNOWN"
    override fun getDescription() = "Unknown"
    override fun getDefaultExtension() = ""
    override fun getIcon(): Icon = AllIcons.FileTypes.Unknown
}

internal object StandardFileTypes {
    fun byExtension(extension: String): FileType = when (extension.lowercase()) {
        "txt", "text" -> PlainTextFileType
        else -> UnknownFileType
    }
}
