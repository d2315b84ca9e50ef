/*
 * Checks that the detect state writes a result into its three bound properties only when both the
 * path and the toolchain match the latest pair given to changeId. It also checks that path
 * contributors registered on the extension point are reached through its extension list.
 */
package com.jetbrains.clion.util.ui.externaltool

import com.intellij.openapi.observable.properties.AtomicProperty
import com.intellij.openapi.project.Project
import com.jetbrains.rider.HostFixture
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import javax.swing.Icon
import javax.swing.SwingUtilities
import javax.swing.UIManager

class ExecutableConfigurableDetectStateTest : HostFixture() {
    @Test
    fun showsOnlyTheResultOfTheLatestExecutableAndToolchain() {
        val emptyText = AtomicProperty("")
        val comment = AtomicProperty<String?>(null)
        val icon = AtomicProperty<Icon?>(null)
        val state = ExecutableConfigurableDetectState(emptyText, comment, icon)
        // The same icon instance is passed to updateState and then compared. When the look and
        // feel has no information icon, a blank 1x1 icon stands in so the comparison still holds.
        val found = UIManager.getIcon("OptionPane.informationIcon") ?: object : Icon {
            override fun paintIcon(c: java.awt.Component?, g: java.awt.Graphics?, x: Int, y: Int) {}
            override fun getIconWidth() = 1
            override fun getIconHeight() = 1
        }

        state.changeId("/usr/bin/meson", null)
        // The second call replaces the first, so the pair that counts is "/usr/local/bin/meson"
        // with toolchain "Other".
        state.changeId("/usr/local/bin/meson", "Other")
        // Both results are stale: the first has the old path, and the second has the right path
        // but a null toolchain instead of "Other". invokeAndWait lets them run on the event thread
        // and finish before the assertion.
        SwingUtilities.invokeAndWait {
            state.updateState("/usr/bin/meson", null, "1.0", "old", found)
            state.updateState("/usr/local/bin/meson", null, "1.1", "other toolchain", found)
        }
        // Neither update matched, so all three properties still hold their initial values.
        assertEquals(listOf("", null, null), listOf(emptyText.get(), comment.get(), icon.get()))

        SwingUtilities.invokeAndWait { state.updateState("/usr/local/bin/meson", "Other", "1.2", "found", found) }
        assertEquals(listOf("1.2", "found", found), listOf(emptyText.get(), comment.get(), icon.get()))
    }

    @Test
    fun contributorsGiveCandidatePathsThroughTheExtensionPoint() {
        // Registered against testDisposable, which HostFixture disposes after each test, so the
        // contributor does not leak into later tests.
        ExecutableDetectPathContributor.EP_NAME.registerExtension(object : ExecutableDetectPathContributor {
            override fun getExecutablePath(project: Project) = listOf(project.basePath + "/tools/meson")
        }, testDisposable)

        val candidates = ExecutableDetectPathContributor.EP_NAME.extensionList.flatMap { it.getExecutablePath(project) }

        // Expects the project's base path to be the fixture's temporary folder.
        assertEquals(listOf("$folder/tools/meson"), candidates)
    }
}
