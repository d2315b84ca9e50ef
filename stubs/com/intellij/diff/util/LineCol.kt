// Stand-in for the IDE platform (host): a position in a document as line and column, both from 0.
package com.intellij.diff.util

import com.intellij.openapi.editor.Document

data class LineCol(val line: Int, val column: Int) {
    companion object {
        @JvmStatic
        fun fromOffset(document: Document, offset: Int): LineCol {
            val line = document.getLineNumber(offset)
            return LineCol(line, offset - document.getLineStartOffset(line))
        }
    }
}
