/*
 * Tests two settings screens through their Swing components: the Meson color page and the Meson
 * project settings page. The color test finds words in the preview text and compares each one's
 * foreground and bold style with the attributes resolved for its MesonColor key. The settings test
 * finds text fields by their labels, edits them, applies, and checks the first linked project's
 * profile and the bulk change notifications. Both build components with createComponent before
 * reading them, and the settings page is disposed after use.
 */
package com.jetbrains.cidr.meson.settings

import com.intellij.ide.actions.ShowSettingsUtilImpl
import com.intellij.openapi.options.colors.ColorSettingsPage
import com.intellij.openapi.options.colors.ColorSettingsPageConfigurable
import com.intellij.openapi.options.ex.ConfigurableWrapper
import com.intellij.ui.components.JBPanelWithEmptyText
import com.jetbrains.cidr.meson.colors.MesonColor
import com.jetbrains.rider.HostFixture
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.awt.Color
import java.awt.Container
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JTextField
import javax.swing.text.StyleConstants

class MesonSettingsScreensTest : HostFixture() {
    @Test
    fun theColorPageShowsItsDemoTextHighlighted() {
        // single() also checks that exactly one registered color page is a MesonColorSettingsPage.
        val page = ColorSettingsPage.EP_NAME.extensionList.single { it is MesonColorSettingsPage }
        val screen = ColorSettingsPageConfigurable(page)
        // Builds the page UI from which previewText, preview and colorList are read below.
        screen.createComponent()
        val text = screen.previewText
        // Beyond the first line, no '<' appears before the first "if", so no highlight markup is
        // left in the shown text there.
        assertTrue(text.startsWith("project('myProject', 'c', version: '0.9.1')") && '<' !in text.substringBefore("if"), text)
        // One list entry per MesonColor.
        assertEquals(MesonColor.entries.size, screen.colorList.model.size)

        // Finds the given occurrence of word, counting from 0; offset starts at -1 so the first
        // search begins at index 0, e.g. colorOf("a", 1) in "a a" searches from 0 then from 1 and
        // lands on offset 2; it returns that character's foreground and bold flag.
        fun colorOf(word: String, occurrence: Int = 0): Pair<Color, Boolean> {
            var offset = -1
            repeat(occurrence + 1) { offset = text.indexOf(word, offset + 1) }
            val attributes = screen.preview.styledDocument.getCharacterElement(offset).attributes
            return StyleConstants.getForeground(attributes) to StyleConstants.isBold(attributes)
        }
        // The key's resolved foreground and whether the BOLD bit of its font type is set; !! fails
        // if the key resolves to no attributes or no foreground.
        fun expected(color: MesonColor) = color.textAttributesKey.resolvedAttributes!!.let { it.foregroundColor!! to (it.fontType and java.awt.Font.BOLD != 0) }

        assertEquals(expected(MesonColor.FUNCTION_CALL), colorOf("project"))
        assertEquals(expected(MesonColor.KEY), colorOf("version"))
        assertEquals(expected(MesonColor.METHOD_CALL), colorOf("format"))
        assertEquals(expected(MesonColor.STRING), colorOf("'myProject'"))
        assertEquals(expected(MesonColor.COMMENT), colorOf("#My comment"))
        assertEquals(expected(MesonColor.NUMBER), colorOf("0xAB"))
        assertEquals(expected(MesonColor.KEYWORD), colorOf("endif"))
        assertEquals(expected(MesonColor.IDENTIFIER), colorOf("myList"))
    }

    @Test
    fun theMesonPageEditsTheFirstLinkedProjectsProfileAndAppliesIt() {
        val settings = MesonSettings.getInstance(project)
        // Builds a fresh configurable each call and picks the one with id MesonSettings from the
        // single group.
        fun page() = ShowSettingsUtilImpl.getConfigurableGroups(project, false).single().configurables
            .single { (it as ConfigurableWrapper).id == "MesonSettings" }

        val empty = page()
        // With nothing linked, the page is only a panel with this empty text.
        assertEquals("No Meson project is linked", (empty.createComponent() as JBPanelWithEmptyText).emptyText)
        empty.disposeUIResources()

        settings.linkProject(MesonProjectSettings(folder.toString()))
        val changes = mutableListOf<String>()
        // The subscription is tied to testDisposable, so it ends with the test.
        project.messageBus.connect(testDisposable).subscribe(MesonSettingsListener.TOPIC, object : MesonSettingsListener {
            override fun onBulkChangeStart() { changes.add("start") }
            override fun onBulkChangeEnd() { changes.add("end") }
        })
        val meson = page()
        val component = meson.createComponent()!!
        val buildDirectory = component.fieldLabelled("Build directory:")
        // A new link gets "build" as its build directory.
        assertEquals("build", buildDirectory.text)
        assertFalse(meson.isModified)
        buildDirectory.text = "out"
        component.fieldLabelled("Setup options:").text = "-Dwarning_level=3"
        assertTrue(meson.isModified)
        // apply should write both fields into one bulk change, seen as exactly one start and one
        // end.
        meson.apply()

        val profile = settings.linkedProjectsSettings.single().profile()
        assertEquals("out" to "-Dwarning_level=3", profile.buildDir to profile.setupOptions)
        assertEquals(listOf("start", "end"), changes)
        // After apply, the page matches the settings again.
        assertFalse(meson.isModified)
        meson.disposeUIResources()
    }

    /**
     * Depth-first search for a JLabel with exactly this text whose labelFor is a JTextField; each
     * nested call throws when its container lacks one, runCatching turns that into null so the
     * search goes on with the next child, and only the outermost call's throw reaches the test.
     */
    private fun Container.fieldLabelled(label: String): JTextField =
        components.firstNotNullOfOrNull { child ->
            ((child as? JLabel)?.takeIf { it.text == label }?.labelFor as? JTextField) ?: (child as? Container)?.runCatching { fieldLabelled(label) }?.getOrNull()
        } ?: throw AssertionError("No field labelled $label")
}
