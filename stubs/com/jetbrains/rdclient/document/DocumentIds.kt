// Stand-in for the thin-client layer (host): the documents a frontend shares with its backend, each
// named by an id the backend can look up.
package com.jetbrains.rdclient.document

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project
import com.jetbrains.rd.ide.model.RdDocumentId
import java.util.IdentityHashMap

@Service(Service.Level.PROJECT)
class FrontendDocumentHost(private val project: Project) {
    private val ids = IdentityHashMap<Document, RdDocumentId>()
    private val documents = HashMap<RdDocumentId, Document>()

    /** The document's id, given on its first request. */
    fun getId(document: Document): RdDocumentId = synchronized(this) {
        ids.getOrPut(document) { RdDocumentId(ids.size + 1).also { documents[it] = document } }
    }

    /** The shared document of an id: what the backend reads. */
    fun getDocument(id: RdDocumentId): Document? = synchronized(this) { documents[id] }

    companion object {
        @JvmStatic
        fun getInstance(project: Project): FrontendDocumentHost = project.service()
    }
}

fun Document.getDocumentId(project: Project): RdDocumentId? =
    if (project.isDisposed) null else FrontendDocumentHost.getInstance(project).getId(this)
