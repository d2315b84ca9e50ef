// Stand-in for the IDE platform (host): the user's UI scale, from the ide.ui.scale system
// property (1 when unset).
package com.intellij.ui.scale

object JBUIScale {
    private val factor: Float = System.getProperty("ide.ui.scale")?.toFloatOrNull() ?: 1f

    @JvmStatic
    fun scale(i: Int): Int = Math.round(i * factor)

    @JvmStatic
    fun scale(f: Float): Float = f * factor
}
