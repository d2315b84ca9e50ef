// Stand-in for the IDE platform (host): the settings screen of one color settings page, real Swing:
// the page's colors listed on the left, the demo text on the right with its tags taken out, each
// token shown in the colors the page's highlighter gives it and tagged text in the tag's colors.
// Selecting a color hands it to the page's preview customizer.
package com.intellij.openapi.options.colors

import com.intellij.openapi.editor.DocumentImpl
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.options.SearchableConfigurable
import java.awt.Dimension
import java.awt.Font
import javax.swing.JComponent
import javax.swing.JList
import javax.swing.JScrollPane
import javax.swing.JSplitPane
import javax.swing.JTextPane
import javax.swing.text.SimpleAttributeSet
import javax.swing.text.StyleConstants

/**
 * Shows a page's colors beside its demo text, with the tags taken out and the tokens painted;
 * isModified is always false and apply does nothing, so, unlike the platform's color settings, no
 * color here can be changed or applied.
 */
class ColorSettingsPageConfigurable(val page: ColorSettingsPage) : SearchableConfigurable {
    /** The demo text without its tags, as shown. */
    val previewText: String

    private val tagged = mutableListOf<Pair<IntRange, TextAttributesKey>>()

    init {
        val tags = page.getAdditionalHighlightingTagToDescriptorMap().orEmpty()
        val text = StringBuilder()
        val open = ArrayDeque<Pair<String, Int>>()
        val tag = Regex("<(/?)([A-Za-z0-9_]+)>")
        var last = 0
        val demo = page.getDemoText()
        for (match in tag.findAll(demo)) {
            val name = match.groupValues[2]
            if (name !in tags) continue
            text.append(demo, last, match.range.first)
            last = match.range.last + 1
            if (match.groupValues[1].isEmpty()) open.addLast(name to text.length)
            else open.removeLast().let { (opened, start) -> tagged.add(start until text.length to tags.getValue(opened)) }
        }
        text.append(demo, last, demo.length)
        previewText = text.toString()
    }

    val preview = JTextPane().apply {
        isEditable = false
        font = Font(Font.MONOSPACED, Font.PLAIN, 13)
        text = previewText
    }

    val colorList = JList(page.getAttributeDescriptors().map { it.displayName }.toTypedArray())

    private val previewEditor = EditorFactory.getInstance().createEditor(DocumentImpl(previewText), null)

    init {
        val lexer = page.getHighlighter().getHighlightingLexer()
        lexer.start(previewText)
        while (true) {
            val type = lexer.getTokenType() ?: break
            // Only a token's last key is painted, so whatever that key leaves unset is not taken
            // from the keys under it, as the platform's layering of keys would do.
            page.getHighlighter().getTokenHighlights(type).lastOrNull()?.let { paint(lexer.getTokenStart() until lexer.getTokenEnd(), it) }
            lexer.advance()
        }
        tagged.forEach { (range, key) -> paint(range, key) }
        colorList.addListSelectionListener {
            val customizer = page.getPreviewEditorCustomizer() ?: return@addListSelectionListener
            customizer.removeCustomizations(previewEditor)
            customizer.addCustomizations(previewEditor, page.getAttributeDescriptors().getOrNull(colorList.selectedIndex)?.key?.externalName)
        }
    }

    private fun paint(range: IntRange, key: TextAttributesKey) {
        val attributes = key.resolvedAttributes ?: return
        val style = SimpleAttributeSet()
        attributes.foregroundColor?.let { StyleConstants.setForeground(style, it) }
        attributes.backgroundColor?.let { StyleConstants.setBackground(style, it) }
        StyleConstants.setBold(style, attributes.fontType and Font.BOLD != 0)
        StyleConstants.setItalic(style, attributes.fontType and Font.ITALIC != 0)
        preview.styledDocument.setCharacterAttributes(range.first, range.last - range.first + 1, style, true)
    }

    override fun getId(): String = "reference.settingsdialog.IDE.editor.colors.${page.getDisplayName()}"
    override fun getDisplayName(): String = page.getDisplayName()

    override fun createComponent(): JComponent =
        JSplitPane(JSplitPane.HORIZONTAL_SPLIT, JScrollPane(colorList), JScrollPane(preview)).apply {
            preferredSize = Dimension(760, 360)
            dividerLocation = 220
        }

    override fun isModified(): Boolean = false
    override fun apply() {}
}
