// Stand-in for the thin-client layer (host): the editors a session shares with the backend (text
// controls), each named by a TextControlId. The edits and caret moves made in one go to the
// session's patch engine.
package com.jetbrains.rdclient.editors

import com.intellij.openapi.editor.CaretModel
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.SelectionModel
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.project.Project
import com.jetbrains.rd.ide.model.RdDocumentId
import com.jetbrains.rd.ide.model.TextControlId
import com.jetbrains.rdclient.client.ClientAppSession
import com.jetbrains.rdclient.patches.getEngine
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger

class FrontendTextControlHost(private val session: ClientAppSession) {
    private val opened = CopyOnWriteArrayList<TextControlEditor>()
    private val documentIds = java.util.IdentityHashMap<Document, RdDocumentId>()

    val editors: List<Editor> get() = opened.toList()

    /** Opens an editor of [document] in [project]. */
    fun openEditor(project: Project, document: Document): Editor {
        val documentId = synchronized(documentIds) { documentIds.getOrPut(document) { RdDocumentId(nextId.incrementAndGet()) } }
        val editor = TextControlEditor(TextControlId(documentId, nextId.incrementAndGet()), document, project, session)
        opened.add(editor)
        synchronized(all) { all[editor.id] = editor }
        return editor
    }

    fun closeEditor(editor: Editor) {
        opened.remove(editor)
        synchronized(all) { all.remove((editor as TextControlEditor).id) }
    }

    companion object {
        private val nextId = AtomicInteger()
        internal val all = HashMap<TextControlId, TextControlEditor>()

        fun getInstance(session: ClientAppSession): FrontendTextControlHost = session.getService(FrontendTextControlHost::class.java)!!
    }
}

/** The open editor this id names; null when none is open. */
fun TextControlId.toEditorOrNull(): Editor? = synchronized(FrontendTextControlHost.all) { FrontendTextControlHost.all[this] }

/** The document of an editor shared with the backend, over the host's document [base] of the file. */
interface SharedDocument : Document {
    val base: Document
}

/** An editor shared with the backend: its edits and caret moves are told to the patch engine. */
class TextControlEditor internal constructor(val id: TextControlId, private val base: Document, private val project: Project, private val session: ClientAppSession) :
    EditorEx, CaretModel, SelectionModel {
    private var caret = 0
    private var selection = 0 to 0

    private val document = object : SharedDocument, Document by base {
        override val base get() = this@TextControlEditor.base
        override fun setText(text: CharSequence) = replaceString(0, base.textLength, text)
        override fun insertString(offset: Int, s: CharSequence) = replaceString(offset, offset, s)
        override fun deleteString(startOffset: Int, endOffset: Int) = replaceString(startOffset, endOffset, "")
        override fun replaceString(startOffset: Int, endOffset: Int, s: CharSequence) {
            val old = base.text.substring(startOffset, endOffset)
            base.replaceString(startOffset, endOffset, s)
            session.getEngine().textChanged(id, startOffset, old, s.toString())
        }
    }

    override fun getDocument(): Document = document
    override fun getProject(): Project = project
    override fun getCaretModel(): CaretModel = this
    override fun getSelectionModel(): SelectionModel = this
    override fun getOffset() = caret
    override fun moveToOffset(offset: Int) {
        caret = offset.coerceIn(0, base.textLength)
        selection = caret to caret
        session.getEngine().caretMoved(id, caret)
    }
    override fun getSelectionStart() = selection.first
    override fun getSelectionEnd() = selection.second
    override fun setSelection(startOffset: Int, endOffset: Int) {
        selection = startOffset to endOffset
    }

    override fun toString() = "Editor($id)"
}
