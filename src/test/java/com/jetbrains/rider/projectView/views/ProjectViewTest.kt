/*
 * Checks that a UI settings change rebuilds a project view pane's tree only once the pane has made
 * its component, and that getProjectViewNodes keeps only the node objects among a data context's
 * selected items. Swing steps run through invokeAndWait, so each one finishes on the event thread
 * before the asserts read the tree.
 */
package com.jetbrains.rider.projectView.views

import com.intellij.ide.projectView.ProjectView
import com.intellij.ide.projectView.impl.ProjectViewPane
import com.intellij.ide.ui.UISettings
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.jetbrains.rider.HostFixture
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import java.nio.file.Files
import javax.swing.SwingUtilities
import javax.swing.tree.DefaultMutableTreeNode

class ProjectViewTest : HostFixture() {
    @Test
    fun aSettingsChangeRedrawsTheShownPanesFromTheRoot() {
        val pane = ProjectView.getInstance(project).getProjectViewPaneById(ProjectViewPane.ID)
        SwingUtilities.invokeAndWait { UISettings.getInstance().fireUISettingsChanged() }
        // Before createComponent the pane has no tree, so the settings event must not build one.
        assertNull(pane.tree)

        SwingUtilities.invokeAndWait { pane.createComponent() }
        // The file appears after the tree exists, so the root can list it only if the settings
        // change reread the folder.
        Files.createFile(folder.resolve("Added.cs"))
        SwingUtilities.invokeAndWait { UISettings.getInstance().fireUISettingsChanged() }
        val root = pane.tree!!.model.root as DefaultMutableTreeNode
        assertEquals(listOf("Added.cs"), root.children().toList().map { it.toString() })
    }

    @Test
    fun theSelectedNodesAreTheSelectedTreeNodes() {
        val node = ProjectViewPane.FileNode(project, folder)
        // The context answers only the selected-items key; the string among the items is expected
        // to be dropped, leaving just the FileNode.
        val selection = DataContext { if (it == PlatformDataKeys.SELECTED_ITEMS.name) arrayOf<Any>("text", node) else null }
        assertEquals(listOf(node), selection.getProjectViewNodes())
        // With no selection the result is an empty list rather than null.
        assertEquals(emptyList<Any>(), DataContext { null }.getProjectViewNodes())
    }
}
