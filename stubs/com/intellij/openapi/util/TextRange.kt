// Stand-in for the IDE platform (host): a range of offsets in a text, end excluded.
package com.intellij.openapi.util

data class TextRange(val startOffset: Int, val endOffset: Int) {
    val length: Int get() = endOffset - startOffset

    fun substring(text: String): String = text.substring(startOffset, endOffset)

    companion object {
        @JvmField
        val EMPTY_RANGE = TextRange(0, 0)
    }
}
