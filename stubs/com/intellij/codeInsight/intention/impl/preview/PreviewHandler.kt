// Stand-in for the IDE platform (host): the intention preview beside a list popup. It asks the
// handler for the preview of the selected value and shows it in a text pane beside the list, again
// each time the selection changes; each preview shown is also recorded as a host event.
package com.intellij.codeInsight.intention.impl.preview

import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.ide.plugins.StandInHost
import com.intellij.openapi.project.Project
import com.intellij.ui.popup.list.ListPopupImpl
import java.awt.Font
import javax.swing.JTextArea

class PreviewHandler<T>(val project: Project, private val popup: ListPopupImpl, private val itemClass: Class<T>, private val handler: (T?) -> IntentionPreviewInfo) {
    private val pane = JTextArea(6, 32).apply {
        isEditable = false
        font = Font(Font.MONOSPACED, Font.PLAIN, 12)
    }

    /** What the preview shows now. */
    var current: IntentionPreviewInfo = IntentionPreviewInfo.EMPTY
        private set

    private var started = false

    fun showInitially() {
        if (started) return
        started = true
        popup.setPreviewComponent(pane)
        popup.list.addListSelectionListener { if (!it.valueIsAdjusting) update() }
        update()
    }

    private fun update() {
        val selected = popup.list.selectedValue?.takeIf { itemClass.isInstance(it) }?.let(itemClass::cast)
        current = handler(selected)
        pane.text = current.render()
        StandInHost.event("Intention preview: " + current.describe())
    }
}
