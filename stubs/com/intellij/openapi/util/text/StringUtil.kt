// Stand-in for the IDE platform (host): string helpers.
package com.intellij.openapi.util.text

object StringUtil {
    /** [s] without the leading run of [symbol]. */
    @JvmStatic
    fun trimLeading(s: String, symbol: Char): String = s.trimStart(symbol)
}
