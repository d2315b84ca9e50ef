/*
 * On a project opened by HostFixture, checks each action-timestamp provider registered on the
 * extension point. A provider builds its model from data context entries, or returns null when the
 * entry it needs is missing or does not fit. It also checks that the trace action and the actions
 * taken over by the backend send requests to the backend's editor side. Those requests are polled
 * for because they arrive asynchronously.
 */
package com.jetbrains.rider.actions

import com.intellij.ide.plugins.StandInHost
import com.intellij.ide.structureView.StructureViewTreeElement
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.openapi.wm.ToolWindow
import com.jetbrains.ide.model.uiautomation.BeControlConstant
import com.jetbrains.rd.ide.model.AiIgnoreTimestampModel
import com.jetbrains.rd.ide.model.BeControlTimestampModel
import com.jetbrains.rd.ide.model.ControlTimestampModel
import com.jetbrains.rd.ide.model.FileStructureTimestampModel
import com.jetbrains.rd.ui.ComponentIdProviders
import com.jetbrains.rd.ui.bindable.BeControlsConstantProvider
import com.jetbrains.rdclient.actions.base.BackendDelegatingActionCustomization
import com.jetbrains.rdclient.actions.cwm.ActionTimestampModelProvider
import com.jetbrains.rdclient.fileStructure.ProtocolFileStructureFakePsiElement
import com.jetbrains.rider.HostFixture
import com.jetbrains.rider.actions.impl.RiderGotoInheritorsAction
import com.jetbrains.rider.actions.patchSynchronizationEngine.RiderAIIgnoreTimestampModelProvider
import com.jetbrains.rider.actions.patchSynchronizationEngine.RiderBeControlTimestampModelProvider
import com.jetbrains.rider.actions.patchSynchronizationEngine.RiderControlIdTimestampModelProvider
import com.jetbrains.rider.actions.patchSynchronizationEngine.RiderFileStructureActionTimestampModelProvider
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.nio.file.Files
import javax.swing.JPanel

class BackendActionsTest : HostFixture() {
    /**
     * Fails unless exactly one registered provider is of type T.
     */
    private inline fun <reified T> provider() = ActionTimestampModelProvider.EP_NAME.extensionList.single { it is T }

    /**
     * PROJECT always answers with the fixture's project. Other ids come from the given pairs, and
     * an absent id yields null.
     */
    private fun context(vararg data: Pair<String, Any>) = DataContext { id -> if (id == CommonDataKeys.PROJECT.name) project else data.toMap()[id] }

    private fun toolWindow(name: String) = object : ToolWindow { override val id = name }

    private fun structureNode(nodeId: Int) = object : AbstractTreeNode<StructureViewTreeElement>(project, object : StructureViewTreeElement {
        override val value = ProtocolFileStructureFakePsiElement(project, ProtocolFileStructureFakePsiElement.Node(nodeId, "Main"))
    }) {
        override fun getChildren() = emptyList<AbstractTreeNode<*>>()
    }

    @Test
    fun theTimestampProvidersMakeTheirModelFromTheDataContextOrNull() {
        // The ignore pattern covers everything under secret, so key.txt is ignored and Main.cs is
        // not.
        Files.writeString(folder.resolve(".aiignore"), "# secrets\nsecret/**\n")
        Files.createDirectories(folder.resolve("secret"))
        val secret = VirtualFileManager.getInstance().findFileByNioPath(Files.writeString(folder.resolve("secret/key.txt"), "k"))!!
        val open = VirtualFileManager.getInstance().findFileByNioPath(Files.writeString(folder.resolve("Main.cs"), "class A {}"))!!
        val ai = provider<RiderAIIgnoreTimestampModelProvider>()
        assertEquals(AiIgnoreTimestampModel(true), ai.createTimestampModel("a", context(CommonDataKeys.VIRTUAL_FILE.name to secret)))
        assertEquals(AiIgnoreTimestampModel(false), ai.createTimestampModel("a", context(CommonDataKeys.VIRTUAL_FILE.name to open)))
        assertNull(ai.createTimestampModel("a", context()))

        val be = provider<RiderBeControlTimestampModelProvider>()
        assertEquals(BeControlTimestampModel("dialog", "ok"), be.createTimestampModel("a", context(BeControlsConstantProvider.dataId to listOf(BeControlConstant("dialog", "ok")))))
        assertNull(be.createTimestampModel("a", context()))

        val control = provider<RiderControlIdTimestampModelProvider>()
        // The button sits in an unnamed panel inside "dialog". The expected "dialog/ok" shows that
        // unnamed parents are passed over and names are joined with "/". The parent chain keeps
        // the outer panel reachable.
        val button = JPanel().also { it.name = "ok" }
        JPanel().apply { name = "dialog"; add(JPanel().apply { add(button) }) }
        assertEquals(ControlTimestampModel("dialog/ok"), control.createTimestampModel("a", context(ComponentIdProviders.CONTEXT_COMPONENT to button)))
        // An unnamed panel with no parents gives no id, so no model.
        assertNull(control.createTimestampModel("a", context(ComponentIdProviders.CONTEXT_COMPONENT to JPanel())))

        val structure = provider<RiderFileStructureActionTimestampModelProvider>()
        // A model is made only when the tool window is Structure and the navigatable is a
        // structure node. Here that yields node id 12, while the Project window or a missing node
        // gives null.
        assertEquals(FileStructureTimestampModel(12), structure.createTimestampModel("a",
            context(PlatformDataKeys.TOOL_WINDOW.name to toolWindow("Structure"), CommonDataKeys.NAVIGATABLE.name to structureNode(12))))
        assertNull(structure.createTimestampModel("a",
            context(PlatformDataKeys.TOOL_WINDOW.name to toolWindow("Project"), CommonDataKeys.NAVIGATABLE.name to structureNode(12))))
        assertNull(structure.createTimestampModel("a", context(PlatformDataKeys.TOOL_WINDOW.name to toolWindow("Structure"))))
    }

    @Test
    fun traceThisRunsItsBackendActionWithTheTimestamps() {
        val file = VirtualFileManager.getInstance().findFileByNioPath(Files.writeString(folder.resolve("Main.cs"), "class A {}"))!!
        assertEquals("Performed RiderTraceThisAction", StandInHost.performAction(project, "RiderTraceThisAction", mapOf(CommonDataKeys.VIRTUAL_FILE.name to file)))
        // The request reaches the backend asynchronously, so this polls every 10 ms for up to five
        // seconds. single then also fails if more than one request came.
        val until = System.currentTimeMillis() + 5000
        val backend = StandInHost.backend(project)
        while (backend.editorSide.received.none { it.startsWith("request") } && System.currentTimeMillis() < until) Thread.sleep(10)
        val request = backend.editorSide.received.single { it.startsWith("request") }
        // No .aiignore exists in this test, so Main.cs is reported as not ignored.
        assertTrue("actionId = \"RiderLoggerTraceThis\"" in request && "AiIgnoreTimestampModel ( isIgnored = false )" in request, request)
        assertEquals("Trace this in Stand-in IDE", com.intellij.openapi.actionSystem.ActionManager.getInstance().getAction("RiderTraceThisAction")!!.templatePresentation.description)
    }

    @Test
    fun whileTheBackendIsUpItPerformsTheActionsItTakesOverUnderItsOwnIds() {
        val backend = StandInHost.backend(project)
        // Copies the matching entries under the list's lock while the backend may still append.
        fun requests() = synchronized(backend.editorSide.received) { backend.editorSide.received.filter { it.startsWith("request") } }
        assertEquals("Performed ReformatCode", StandInHost.performAction(project, "ReformatCode"))
        // The customization registered for GotoImplementation names it.
        assertEquals("Performed GotoImplementation (Derived Symbols)", StandInHost.performAction(project, "GotoImplementation"))
        val until = System.currentTimeMillis() + 5000
        while (requests().size < 2 && System.currentTimeMillis() < until) Thread.sleep(10)
        // Front-end ids map to backend ids: ReformatCode runs as RiderReformatCode, and
        // GotoImplementation runs as GotoInheritors.
        assertEquals(listOf("RiderReformatCode", "GotoInheritors"), requests().map { Regex("actionId = \"([^\"]+)\"").find(it)!!.groupValues[1] })
        val customization = BackendDelegatingActionCustomization.EP_NAME.extensionList.single { it is RiderGotoInheritorsAction }
        assertFalse(customization.frontendUpdate("NotDelegated", context(), null, "EditorPopup", null))

        // Closing the project unregisters the taken-over actions. Reopening gives the fixture's
        // after-each step an open project to close.
        StandInHost.closeProject(project)
        assertNull(com.intellij.openapi.actionSystem.ActionManager.getInstance().getAction("ReformatCode"))
        project = StandInHost.openProject(folder)
    }
}
