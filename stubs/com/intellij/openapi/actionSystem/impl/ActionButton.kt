// Stand-in for the IDE platform (host): a toolbar button for an action. It shows its presentation's
// icon, with the text as tooltip, and a left click performs the action with that presentation.
package com.intellij.openapi.actionSystem.impl

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.Presentation
import java.awt.Dimension
import java.awt.Graphics
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.JComponent
import javax.swing.SwingUtilities

class ActionButton(
    val action: AnAction,
    presentation: Presentation?,
    val place: String,
    private val minimumButtonSize: Dimension,
) : JComponent() {
    val presentation: Presentation = presentation ?: action.templatePresentation.clone()

    init {
        update()
        addMouseListener(object : MouseAdapter() {
            override fun mouseReleased(e: MouseEvent) {
                if (e.isConsumed || !SwingUtilities.isLeftMouseButton(e) || !this@ActionButton.presentation.isEnabled) return
                click()
            }
        })
    }

    private fun event() = AnActionEvent(DataContext { null }, presentation, place)

    /** Asks the action to bring the presentation up to date. */
    fun update() {
        action.update(event())
        toolTipText = presentation.text
    }

    /** What a left click does. */
    fun click() {
        action.actionPerformed(event())
        update()
        repaint()
    }

    override fun getPreferredSize(): Dimension {
        val icon = presentation.icon
        return Dimension(maxOf(minimumButtonSize.width, (icon?.iconWidth ?: 0) + 4), maxOf(minimumButtonSize.height, (icon?.iconHeight ?: 0) + 4))
    }

    override fun getMinimumSize(): Dimension = preferredSize

    override fun paintComponent(g: Graphics) {
        val icon = presentation.icon ?: return
        icon.paintIcon(this, g, (width - icon.iconWidth) / 2, (height - icon.iconHeight) / 2)
    }
}
