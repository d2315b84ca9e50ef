// Stand-in for the IDE platform's debugger (host): a place in a file, by line and offset.
package com.intellij.xdebugger

import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.VirtualFile

/**
 * Unlike the IDE platform's XSourcePosition, this stub has no createNavigatable, so a position
 * cannot be turned into a navigatable through it.
 */
interface XSourcePosition {
    /** Counts from 0. */
    val line: Int
    val offset: Int
    val file: VirtualFile
}

private data class XSourcePositionImpl(override val file: VirtualFile, override val line: Int, override val offset: Int) : XSourcePosition {
    override fun toString() = "${file.name}:${line + 1}"
}

object XDebuggerUtil {
    @JvmStatic
    fun getInstance() = this

    fun createPositionByOffset(file: VirtualFile?, offset: Int): XSourcePosition? {
        val document = file?.let { FileDocumentManager.getInstance().getDocument(it) } ?: return null
        if (offset < 0 || offset > document.textLength) return null
        return XSourcePositionImpl(file, document.getLineNumber(offset), offset)
    }

    fun createPosition(file: VirtualFile?, line: Int): XSourcePosition? {
        val document = file?.let { FileDocumentManager.getInstance().getDocument(it) } ?: return null
        if (line < 0 || line >= document.lineCount) return null
        return XSourcePositionImpl(file, line, document.getLineStartOffset(line))
    }
}
