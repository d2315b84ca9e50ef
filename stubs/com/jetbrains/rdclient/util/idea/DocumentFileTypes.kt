// Stand-in for the thin-client layer (host): the file type of a document, by its file's name.
package com.jetbrains.rdclient.util.idea

import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.fileTypes.FileTypeManager

/** The type of the file this document was made from, found by the file's name; null when there is no file or no type claims it. */
fun Document.getFileTypeByName(): FileType? =
    FileDocumentManager.getInstance().getFile(this)?.name?.let { FileTypeManager.getInstance().getFileTypeByFileName(it) }
