// Stand-in for the IDE platform (host): the host's icons, here plain drawn shapes; a file type's
// icon is a page with the type's mark.
package com.intellij.icons

import java.awt.BasicStroke
import java.awt.Color
import java.awt.Component
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.RenderingHints
import javax.swing.Icon

private class PageIcon(private val mark: String, private val color: Color) : Icon {
    override fun paintIcon(c: Component?, g: Graphics, x: Int, y: Int) {
        val g2 = g.create() as Graphics2D
        try {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
            g2.translate(x, y)
            g2.color = Color.WHITE
            g2.fillRect(3, 1, 10, 14)
            g2.color = color
            g2.stroke = BasicStroke(1f)
            g2.drawRect(3, 1, 10, 14)
            g2.font = g2.font.deriveFont(java.awt.Font.BOLD, 9f)
            val width = g2.fontMetrics.stringWidth(mark)
            g2.drawString(mark, 8 - width / 2, 12)
        } finally {
            g2.dispose()
        }
    }

    override fun getIconWidth() = 16
    override fun getIconHeight() = 16
    override fun toString() = "PageIcon($mark)"
}

/**
 * Unlike the platform's AllIcons, whose icons are loaded from image resources, this stub paints
 * each icon itself as a plain shape.
 */
object AllIcons {
    private class Square(private val color: Color) : Icon {
        override fun paintIcon(c: Component?, g: Graphics, x: Int, y: Int) {
            g.color = color
            g.fillRect(x + 2, y + 2, 12, 12)
        }

        override fun getIconWidth() = 16
        override fun getIconHeight() = 16
    }

    object Nodes {
        @JvmField
        val Project: Icon = Square(Color(0x6E6E6E))
    }

    object FileTypes {
        @JvmField
        val Unknown: Icon = PageIcon("?", Color.GRAY)

        @JvmField
        val Text: Icon = PageIcon("T", Color(0x3C, 0x6E, 0xB4))
    }
}
