// Stand-in for the IDE platform (host): a language's page of the color settings (plugin.xml's
// `colorSettingsPage`): the colors it lets the user set and a demo text shown in them.
package com.intellij.openapi.options.colors

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileTypes.SyntaxHighlighter
import com.intellij.openapi.util.TextRange
import java.awt.Point
import javax.swing.Icon

class AttributesDescriptor(val displayName: String, val key: TextAttributesKey)

class ColorDescriptor(val displayName: String) {
    companion object {
        @JvmField
        val EMPTY_ARRAY: Array<ColorDescriptor> = emptyArray()
    }
}

interface ColorSettingsPage {
    fun getAttributeDescriptors(): Array<out AttributesDescriptor>
    fun getColorDescriptors(): Array<out ColorDescriptor>
    fun getDisplayName(): String
    fun getIcon(): Icon?

    /** Colors the demo text's tokens. */
    fun getHighlighter(): SyntaxHighlighter

    /** The demo text; `<tag>text</tag>` shows text in the colors of the key the tag map gives the tag. */
    fun getDemoText(): String

    fun getAdditionalHighlightingTagToDescriptorMap(): Map<String, TextAttributesKey>?

    fun getPreviewEditorCustomizer(): PreviewCustomizer? = null

    /** Marks more in the preview when the user selects a color. */
    interface PreviewCustomizer {
        fun addCustomizations(editor: Editor, selectedKeyName: String?): TextRange?
        fun removeCustomizations(editor: Editor)
        fun getCustomizationAt(editor: Editor, location: Point): String?
    }

    companion object {
        @JvmField
        val EP_NAME = ExtensionPointName<ColorSettingsPage>("com.intellij.colorSettingsPage")
    }
}
