// Stand-in for the IDE platform (host): named text colors. A key either has attributes of its own
// in the color scheme or falls back to another key's.
package com.intellij.openapi.editor.colors

import java.awt.Color
import java.awt.Font

data class TextAttributes(val foregroundColor: Color?, val backgroundColor: Color?, val fontType: Int) {
    constructor(foregroundColor: Color?, fontType: Int = Font.PLAIN) : this(foregroundColor, null, fontType)
}

class TextAttributesKey private constructor(val externalName: String, val fallbackAttributeKey: TextAttributesKey?, val defaultAttributes: TextAttributes?) {
    /** The attributes the scheme shows the key in: its own, else its fallback's. */
    val resolvedAttributes: TextAttributes? get() = defaultAttributes ?: fallbackAttributeKey?.resolvedAttributes

    override fun toString() = externalName

    companion object {
        @JvmStatic
        fun createTextAttributesKey(externalName: String, fallbackAttributeKey: TextAttributesKey): TextAttributesKey =
            TextAttributesKey(externalName, fallbackAttributeKey, null)

        @JvmStatic
        fun createTextAttributesKey(externalName: String, defaultAttributes: TextAttributes): TextAttributesKey =
            TextAttributesKey(externalName, null, defaultAttributes)
    }
}
