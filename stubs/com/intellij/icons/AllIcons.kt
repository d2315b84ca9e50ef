// Stand-in for the IDE platform (host): the host's icons, here plain drawn shapes.
package com.intellij.icons

import java.awt.Color
import java.awt.Component
import java.awt.Graphics
import javax.swing.Icon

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
}
