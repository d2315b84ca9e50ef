// Stand-in for the IDE platform (host): sizes scaled for the screen, and the theme's colours.
package com.intellij.util.ui

import com.intellij.ui.scale.JBUIScale
import java.awt.Color
import java.awt.Dimension

object JBUI {
    @JvmStatic
    fun scale(i: Int): Int = JBUIScale.scale(i)

    object CurrentTheme {
        object List {
            object Selection {
                /** The background of a selected list row; a lighter one when the list has no focus. */
                @JvmStatic
                fun background(focused: Boolean): Color = if (focused) Color(0x2F, 0x65, 0xCA) else Color(0xD5, 0xE1, 0xF6)
            }
        }

        object Focus {
            @JvmStatic
            fun focusColor(): Color = Color(0x35, 0x74, 0xF0)
        }
    }
}
