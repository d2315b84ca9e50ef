package com.jetbrains.rider.intentions.altEnter

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.ui.awt.RelativePoint
import com.intellij.ui.popup.list.ListPopupImpl

/** Where the Alt+Enter popup opens: at the point asked for, else by the editor's caret. */
class RiderAltEnterLayouter private constructor(private val editor: Editor, private val relativePoint: RelativePoint?) {
    fun show(popup: ListPopupImpl) {
        if (relativePoint != null) popup.show(relativePoint) else popup.showInBestPositionFor(editor)
    }

    companion object {
        fun createLayouter(project: Project, editor: Editor, relativePoint: RelativePoint?) = RiderAltEnterLayouter(editor, relativePoint)
    }
}
