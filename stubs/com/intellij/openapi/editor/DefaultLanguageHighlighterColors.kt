// Stand-in for the IDE platform (host): the colors every language's highlighting falls back to, with
// those of a light scheme.
package com.intellij.openapi.editor

import com.intellij.openapi.editor.colors.TextAttributes
import com.intellij.openapi.editor.colors.TextAttributesKey.Companion.createTextAttributesKey
import java.awt.Color
import java.awt.Font

/**
 * Each key here has fixed light-scheme colors of its own and no fallback key; in the platform
 * these default keys take their colors from the active color scheme instead.
 */
object DefaultLanguageHighlighterColors {
    @JvmField val IDENTIFIER = createTextAttributesKey("DEFAULT_IDENTIFIER", TextAttributes(Color.BLACK))
    @JvmField val KEYWORD = createTextAttributesKey("DEFAULT_KEYWORD", TextAttributes(Color(0x0033B3), Font.BOLD))
    @JvmField val NUMBER = createTextAttributesKey("DEFAULT_NUMBER", TextAttributes(Color(0x1750EB)))
    @JvmField val STRING = createTextAttributesKey("DEFAULT_STRING", TextAttributes(Color(0x067D17)))
    @JvmField val LINE_COMMENT = createTextAttributesKey("DEFAULT_LINE_COMMENT", TextAttributes(Color(0x8C8C8C), Font.ITALIC))
    @JvmField val OPERATION_SIGN = createTextAttributesKey("DEFAULT_OPERATION_SIGN", TextAttributes(Color.BLACK))
    @JvmField val PARENTHESES = createTextAttributesKey("DEFAULT_PARENTHS", TextAttributes(Color.BLACK))
    @JvmField val BRACKETS = createTextAttributesKey("DEFAULT_BRACKETS", TextAttributes(Color.BLACK))
    @JvmField val BRACES = createTextAttributesKey("DEFAULT_BRACES", TextAttributes(Color.BLACK))
    @JvmField val COMMA = createTextAttributesKey("DEFAULT_COMMA", TextAttributes(Color.BLACK))
    @JvmField val DOT = createTextAttributesKey("DEFAULT_DOT", TextAttributes(Color.BLACK))
    @JvmField val FUNCTION_CALL = createTextAttributesKey("DEFAULT_FUNCTION_CALL", TextAttributes(Color(0x00627A)))
    @JvmField val INSTANCE_METHOD = createTextAttributesKey("DEFAULT_INSTANCE_METHOD", TextAttributes(Color(0x00627A), Font.ITALIC))
    @JvmField val INSTANCE_FIELD = createTextAttributesKey("DEFAULT_INSTANCE_FIELD", TextAttributes(Color(0x871094)))
}
