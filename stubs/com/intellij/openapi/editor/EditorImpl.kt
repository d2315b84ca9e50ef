// Stand-in for the IDE platform (host): documents and editors held in memory.
package com.intellij.openapi.editor

import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.project.Project

class DocumentImpl(text: String) : Document {
    private val text = StringBuilder(text)

    override fun getText(): String = synchronized(this) { text.toString() }
    override fun getTextLength(): Int = synchronized(this) { text.length }
    override fun getLineCount(): Int = getText().count { it == '\n' } + 1
    override fun getLineNumber(offset: Int): Int = getText().take(offset).count { it == '\n' }

    override fun getLineStartOffset(line: Int): Int {
        var offset = 0
        repeat(line) { offset = getText().indexOf('\n', offset) + 1 }
        return offset
    }

    override fun getLineEndOffset(line: Int): Int = getText().indexOf('\n', getLineStartOffset(line)).let { if (it < 0) getTextLength() else it }

    /**
     * These edits need no write action here, unlike the platform's DocumentImpl, which rejects a
     * change made outside one.
     */
    override fun setText(text: CharSequence) = synchronized(this) { this.text.setLength(0); this.text.append(text); Unit }
    override fun insertString(offset: Int, s: CharSequence) = synchronized(this) { text.insert(offset, s); Unit }
    override fun deleteString(startOffset: Int, endOffset: Int) = synchronized(this) { text.delete(startOffset, endOffset); Unit }
    override fun replaceString(startOffset: Int, endOffset: Int, s: CharSequence) = synchronized(this) { text.replace(startOffset, endOffset, s.toString()); Unit }
}

class EditorFactory {
    fun createEditor(document: Document, project: Project?): Editor = object : EditorEx, CaretModel, SelectionModel {
        private var caret = 0
        private var selection = 0 to 0

        override fun getDocument() = document
        override fun getProject() = project
        override fun getCaretModel(): CaretModel = this
        override fun getSelectionModel(): SelectionModel = this
        override fun getOffset() = caret
        override fun moveToOffset(offset: Int) {
            caret = offset
            selection = offset to offset
        }
        override fun getSelectionStart() = selection.first
        override fun getSelectionEnd() = selection.second
        override fun setSelection(startOffset: Int, endOffset: Int) {
            selection = startOffset to endOffset
        }
    }

    /**
     * Does nothing here; the platform's factory disposes the editor it is given.
     */
    fun releaseEditor(editor: Editor) {}

    companion object {
        private val instance = EditorFactory()

        @JvmStatic
        fun getInstance() = instance
    }
}
