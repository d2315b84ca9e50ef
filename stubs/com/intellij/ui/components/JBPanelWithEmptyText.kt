// Stand-in for the IDE platform (host): a panel that shows a line of text while it holds nothing.
package com.intellij.ui.components

import java.awt.BorderLayout
import java.awt.Graphics
import javax.swing.JPanel

open class JBPanelWithEmptyText : JPanel(BorderLayout()) {
    var emptyText: String = ""
        private set

    fun withEmptyText(text: String): JBPanelWithEmptyText = apply { emptyText = text }

    override fun paintComponent(g: Graphics) {
        super.paintComponent(g)
        if (componentCount > 0 || emptyText.isEmpty()) return
        val metrics = g.fontMetrics
        g.color = foreground
        g.drawString(emptyText, (width - metrics.stringWidth(emptyText)) / 2, height / 2)
    }
}
