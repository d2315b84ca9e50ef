// Stand-in for the IDE platform (host): rainbow highlighting, which gives names colors of their
// own; a settings preview may mark text with its tags (rainbow1...).
package com.intellij.codeHighlighting

import com.intellij.openapi.editor.colors.TextAttributes
import com.intellij.openapi.editor.colors.TextAttributesKey
import java.awt.Color

object RainbowHighlighter {
    private val RAINBOW_COLORS = listOf(0x9B3B6A, 0x114D77, 0xBC8650, 0x005910, 0xBC5150)

    private val RAINBOW_KEYS = RAINBOW_COLORS.mapIndexed { i, color -> TextAttributesKey.createTextAttributesKey("RAINBOW_COLOR${i + 1}", TextAttributes(Color(color))) }

    /** The preview tags of the rainbow colors, each with its key. */
    @JvmStatic
    fun createRainbowHLM(): MutableMap<String, TextAttributesKey> = RAINBOW_KEYS.withIndex().associateTo(HashMap()) { (i, key) -> "rainbow${i + 1}" to key }
}
