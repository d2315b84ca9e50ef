// Stand-in for the IDE platform (host): a range of offsets in a text, start inclusive.
package com.intellij.openapi.util

data class TextRange(val startOffset: Int, val endOffset: Int) {
    init {
        require(startOffset in 0..endOffset) { "Invalid range [$startOffset, $endOffset)" }
    }

    val length: Int get() = endOffset - startOffset
}
