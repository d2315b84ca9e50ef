/*
 * Tests WorkspaceModelUpdater, which mirrors the backend's project model as ProjectModelEntity
 * nodes in the workspace model. The first test opens a written solution in its own folder and
 * checks the mirrored tree, ids, alternative and bridge URLs, readiness and the state dump. The
 * second fires add, update and remove requests on the backend's projectModelView signal and checks
 * how the tree follows. Each check comes after sync, which runs syncIfPossible on the event
 * thread, because the fired requests are expected to reach the entities only then.
 */
package com.jetbrains.rider.projectView.workspace

import com.intellij.ide.plugins.StandInHost
import com.intellij.platform.backend.workspace.workspaceModel
import com.jetbrains.rd.ide.model.RdPath
import com.jetbrains.rider.HostFixture
import com.jetbrains.rider.model.RdAddOrUpdateRequest
import com.jetbrains.rider.model.RdCustomLocation
import com.jetbrains.rider.model.RdNameLocation
import com.jetbrains.rider.model.RdNullLocation
import com.jetbrains.rider.model.RdProjectDescriptor
import com.jetbrains.rider.model.RdProjectFileDescriptor
import com.jetbrains.rider.model.RdProjectFolderDescriptor
import com.jetbrains.rider.model.RdProjectModelItem
import com.jetbrains.rider.model.RdProjectModelItemDescriptor
import com.jetbrains.rider.model.RdProjectState
import com.jetbrains.rider.model.RdProjectType
import com.jetbrains.rider.model.RdProjectViewRequest
import com.jetbrains.rider.model.RdReferencedModuleNameDescriptor
import com.jetbrains.rider.model.RdRemoveRequest
import com.jetbrains.rider.model.projectModelView
import com.jetbrains.rider.projectView.workspace.impl.WorkspaceModelUpdater
import com.jetbrains.rider.projectView.writeSolution
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import java.util.UUID
import javax.swing.SwingUtilities

class WorkspaceModelUpdaterTest : HostFixture() {
    /**
     * Blocks until the event thread has run the sync, so the asserts that follow see the applied
     * requests.
     */
    private fun sync(project: com.intellij.openapi.project.Project) = SwingUtilities.invokeAndWait { WorkspaceModelUpdater.getInstance(project).syncIfPossible() }

    /**
     * Fails the test with a null-pointer error if no solution entity exists yet.
     */
    private fun solutionEntity(project: com.intellij.openapi.project.Project) = project.workspaceModel.getSolutionEntity()!!

    /** Each node as "name url", indented under its parent. */
    private fun tree(entity: ProjectModelEntity, depth: Int = 0): List<String> =
        listOf("  ".repeat(depth) + entity.name + " " + entity.url?.url) + entity.childrenEntities.flatMap { tree(it, depth + 1) }

    @Test
    fun theBackendsModelIsMirroredThroughTheSync(@TempDir other: Path) {
        writeSolution(other)
        val opened = StandInHost.openProject(other)
        try {
            sync(opened)
            val updater = WorkspaceModelUpdater.getInstance(opened)
            assertTrue(updater.isReady)
            assertTrue(updater.isLiveMode().value)
            assertTrue(WorkspaceModelEvents.getInstance(opened).synced.value)

            val solution = solutionEntity(opened)
            assertEquals(listOf("demo file://$other/demo.sln", "  App file://$other/App/App.csproj", "    Program.cs file://$other/App/Program.cs"), tree(solution))
            // The solution is the root with id 0; its project gets 1, as the dump below shows.
            assertEquals(0, solution.getId(opened))
            val app = solution.childrenEntities.single()
            // Besides its project-file URL, a project also answers to its containing folder.
            assertEquals(listOf("file://$other/App"), app.alternativeUrls.map { it.url })
            assertEquals(generateSequence(other.parent) { it.parent }.map { "file://$it" }.toList(), app.possibleBridge!!.urls.map { it.url })

            var ran = false
            // The updater is already ready here, so the callback is expected to run before
            // doWhenReady returns.
            SwingUtilities.invokeAndWait { updater.doWhenReady { ran = true } }
            assertTrue(ran)
            var dump = ""
            SwingUtilities.invokeAndWait { dump = updater.dumpCurrentState() }
            // With nothing queued, the dump opens with the no-pending line and lists nodes as
            // name, [id] and URL, indented by depth.
            assertTrue(dump.startsWith("No pending requests"), dump)
            assertTrue("demo [0] file://$other/demo.sln\n  App [1] file://$other/App/App.csproj" in dump, dump)
        } finally {
            StandInHost.closeProject(opened)
        }
    }

    /**
     * Wraps a descriptor as an add-or-update request for item id under parentId, where 0 is the
     * solution root.
     */
    private fun item(id: Int, parentId: Int, descriptor: RdProjectModelItemDescriptor) = RdAddOrUpdateRequest(RdProjectModelItem(id, parentId, descriptor))

    /**
     * A project descriptor located at the given project file and named after its folder, so
     * P/P.csproj yields a node named P.
     */
    private fun projectAt(file: Path) = RdProjectDescriptor(file.parent.toString(), false, file.parent.fileName.toString(), false, true, true, emptyList(),
        UUID(0, 1), "P", RdProjectType.Default, RdProjectState.Default, null, null, "P", RdCustomLocation(RdPath("local", file.toString())), false)

    @Test
    fun liveRequestsAddMoveAndRemoveNodesAndAddAModuleNameOnce() {
        sync(project)
        val requests = StandInHost.backend(project).solution.projectModelView.request
        fun send(vararg sent: RdProjectViewRequest) {
            sent.forEach(requests::fire)
            sync(project)
        }
        // Item 5 repeats item 4's module name, and only one ReferencedModuleName entity should
        // result; neither module item appears in the tree.
        send(item(1, 0, projectAt(folder.resolve("P/P.csproj"))),
             item(2, 1, RdProjectFolderDescriptor(false, false, false, false, null, null, "Properties", RdNameLocation(), false)),
             item(3, 2, RdProjectFileDescriptor("Compile", false, false, null, null, "AssemblyInfo.cs", RdNameLocation(), false)),
             item(4, 1, RdReferencedModuleNameDescriptor("System.Runtime", RdNullLocation(), false)),
             item(5, 1, RdReferencedModuleNameDescriptor("System.Runtime", RdNullLocation(), false)))
        // The fixture's solution is named after its folder, and its URL is the folder itself.
        val solutionLine = "${folder.fileName} file://$folder"
        assertEquals(listOf(solutionLine, "  P file://$folder/P/P.csproj", "    Properties file://$folder/P/Properties",
                            "      AssemblyInfo.cs file://$folder/P/Properties/AssemblyInfo.cs"), tree(solutionEntity(project)))
        assertEquals(listOf("System.Runtime"), project.workspaceModel.currentSnapshot.entities(ReferencedModuleName::class.java).map { it.name }.toList())

        // A project that moves takes what is under it along.
        send(item(1, 0, projectAt(folder.resolve("Q/P.csproj"))))
        assertEquals(listOf(solutionLine, "  P file://$folder/Q/P.csproj", "    Properties file://$folder/Q/Properties",
                            "      AssemblyInfo.cs file://$folder/Q/Properties/AssemblyInfo.cs"), tree(solutionEntity(project)))

        // Removing the project drops its whole subtree; id 99 was never added, and removing it is
        // expected to change nothing.
        send(RdRemoveRequest(1), RdRemoveRequest(99))
        assertEquals(listOf(solutionLine), tree(solutionEntity(project)))
    }
}
