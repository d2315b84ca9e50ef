// Stand-in for the IDE platform (host): the one document the host keeps for each file, made from
// the file's text on first request.
package com.intellij.openapi.fileEditor

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.DocumentImpl
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.rdclient.editors.SharedDocument

@Service
class FileDocumentManager {
    private val documents = HashMap<VirtualFile, Document>()

    fun getDocument(file: VirtualFile): Document? = synchronized(documents) {
        documents[file] ?: (if (file.isValid) DocumentImpl(file.contentsToText()) else null)?.also { documents[file] = it }
    }

    /** The file [document] (or the host's document under a shared editor's) was made from; null for a document of no file. */
    fun getFile(document: Document): VirtualFile? = synchronized(documents) {
        val own = (document as? SharedDocument)?.base ?: document
        documents.entries.firstOrNull { it.value === own }?.key
    }

    companion object {
        @JvmStatic
        fun getInstance(): FileDocumentManager = service()
    }
}
