// Stand-in for the IDE platform (host): text helpers.
package com.intellij.openapi.util.text

object StringUtil {
    /** A duration in milliseconds as people read it, e.g. "1 m 5 s 20 ms". */
    @JvmStatic
    fun formatDuration(duration: Long): String {
        if (duration < 1000) return "$duration ms"
        val parts = listOf(duration / 3_600_000 to "h", duration / 60_000 % 60 to "m", duration / 1000 % 60 to "s", duration % 1000 to "ms")
        return parts.dropWhile { it.first == 0L }.filter { it.first != 0L }.joinToString(" ") { "${it.first} ${it.second}" }
    }

    /** [s] without the leading run of [symbol]. */
    @JvmStatic
    fun trimLeading(s: String, symbol: Char): String = s.trimStart(symbol)
}
