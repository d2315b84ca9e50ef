// Stand-in for the IDE platform (host): file types by extension. The host knows plain text; any
// other extension is of the unknown type.
package com.intellij.openapi.fileTypes

import com.intellij.icons.AllIcons
import javax.swing.Icon

interface FileType {
    val name: String
    val icon: Icon?
}

object PlainTextFileType : FileType {
    override val name = "PLAIN_TEXT"
    override val icon: Icon = AllIcons.FileTypes.Text
}

object UnknownFileType : FileType {
    override val name = "UNKNOWN"
    override val icon: Icon = AllIcons.FileTypes.Unknown
}

class FileTypeManager private constructor() {
    private val byExtension = mapOf("txt" to PlainTextFileType, "text" to PlainTextFileType)

    /** The type of files with [extension] (no dot); the unknown type for an extension no type claims. */
    fun getFileTypeByExtension(extension: String): FileType = byExtension[extension.lowercase()] ?: UnknownFileType

    companion object {
        private val instance = FileTypeManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
