/*
 * Builds the Meson page of the color settings. Each MesonColor entry becomes an editable
 * attribute. A sample script is colored in the preview by MesonSyntaxHighlighter plus the extra
 * tags in DEMO_TEXT, which ADDITIONAL_TAGS maps to text attributes on top of the rainbow
 * highlighter's map. The page is also its own preview customizer, which adds no customizations.
 */
@file:JvmName("MesonColorSettingsPageKt")

package com.jetbrains.cidr.meson.settings

import com.intellij.codeHighlighting.RainbowHighlighter
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.fileTypes.SyntaxHighlighter
import com.intellij.openapi.options.colors.AttributesDescriptor
import com.intellij.openapi.options.colors.ColorDescriptor
import com.intellij.openapi.options.colors.ColorSettingsPage
import com.intellij.openapi.util.TextRange
import com.intellij.psi.codeStyle.DisplayPriority
import com.intellij.psi.codeStyle.DisplayPrioritySortable
import com.jetbrains.cidr.meson.bundle.MesonBundle
import com.jetbrains.cidr.meson.colors.MesonColor
import com.jetbrains.cidr.meson.highlighting.MesonSyntaxHighlighter
import java.awt.Point
import javax.swing.Icon

class MesonColorSettingsPage : ColorSettingsPage, DisplayPrioritySortable, ColorSettingsPage.PreviewCustomizer {
    override fun getAttributeDescriptors(): Array<out AttributesDescriptor> =
        MesonColor.entries.map { it.attributesDescriptor }.toTypedArray()

    /**
     * No color-only entries: every setting on this page is a text attribute.
     */
    override fun getColorDescriptors(): Array<out ColorDescriptor> = ColorDescriptor.EMPTY_ARRAY

    override fun getDisplayName(): String = MesonBundle.message("meson")

    override fun getIcon(): Icon? = null

    override fun getHighlighter(): SyntaxHighlighter = MesonSyntaxHighlighter()

    override fun getDemoText(): String = DEMO_TEXT

    /**
     * Starts from the rainbow tag map and adds the fc, mc and dk tags, so tagged spans in
     * DEMO_TEXT get the function call, method call and key colors.
     */
    override fun getAdditionalHighlightingTagToDescriptorMap(): Map<String, TextAttributesKey> =
        RainbowHighlighter.createRainbowHLM().apply { putAll(ADDITIONAL_TAGS) }

    override fun getPriority(): DisplayPriority = DisplayPriority.KEY_LANGUAGE_SETTINGS

    override fun getWeight(): Int = 99

    override fun getPreviewEditorCustomizer(): ColorSettingsPage.PreviewCustomizer = this

    /**
     * Returns null, so selecting an attribute marks no extra range in the preview.
     */
    override fun addCustomizations(editor: Editor, selectedKeyName: String?): TextRange? = null

    override fun removeCustomizations(editor: Editor) {}

    override fun getCustomizationAt(editor: Editor, location: Point): String? = null
}

/**
 * Each tag used in DEMO_TEXT needs an entry here to be colored.
 */
internal val ADDITIONAL_TAGS = hashMapOf(
    "fc" to MesonColor.FUNCTION_CALL.textAttributesKey,
    "mc" to MesonColor.METHOD_CALL.textAttributesKey,
    "dk" to MesonColor.KEY.textAttributesKey
)

internal const val DEMO_TEXT = """<fc>project</fc>('myProject', 'c', <dk>version</dk>: '0.9.1')

#My comment

dict1 = { <dk>'w'</dk> : 'world'}
myList = [ 0xAB, 0b001 + 0o22, 0]
if (myList[1] > 0 and true)
  <fc>message</fc>('Hello @0@!'.<mc>format</mc>(dict1['w']))
endif

<fc>executable</fc>('app', 'path' / 'to' / 'app.c')"""
