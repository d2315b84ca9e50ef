/*
 * Opens folders holding a meson.build through the project open processor and links further Meson
 * projects through the project status fixes. Projects opened by a test are closed afterwards and
 * the file chooser hook is reset, so tests do not leak into each other. Both tests check the
 * linked project paths in MesonSettings.
 */
package com.jetbrains.cidr.meson.wizard

import com.intellij.ide.plugins.StandInHost
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.fileChooser.FileChooser
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.projectImport.ProjectOpenProcessor
import com.jetbrains.cidr.cpp.external.system.project.ui.ExternalProjectStatusAndFixesProviderBase
import com.jetbrains.cidr.lang.workspace.OCWorkspace
import com.jetbrains.cidr.meson.settings.MesonSettings
import com.jetbrains.rider.HostFixture
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.nio.file.Path
import kotlin.io.path.createDirectories
import kotlin.io.path.writeText

class MesonProjectOpenAndLinkTest : HostFixture() {
    /**
     * Filled by the open test, so closeOpened can close every project it opened.
     */
    private val opened = mutableListOf<Project>()

    @AfterEach
    fun closeOpened() {
        FileChooser.testHook = null
        opened.forEach { StandInHost.closeProject(it) }
    }

    /**
     * Creates folder/name with a meson.build; by default it is just project('name').
     */
    private fun mesonProject(name: String, mesonBuild: String = "project('$name')"): Path =
        folder.resolve(name).createDirectories().also { it.resolve("meson.build").writeText(mesonBuild) }

    /**
     * !! fails if the virtual file system does not find the path.
     */
    private fun vf(path: Path): VirtualFile = VirtualFileManager.getInstance().findFileByNioPath(path)!!

    /**
     * The paths of every Meson project linked in this project.
     */
    private fun Project.linkedPaths() = MesonSettings.getInstance(this).linkedProjectsSettings.map { it.externalProjectPath }

    @Test
    fun theOpenProcessorOpensAFolderOrItsMesonBuildAsALinkedProject() {
        val app = mesonProject("app", "project('app', 'c')\nexecutable('app', 'main.c')\n")
        app.resolve("main.c").writeText("int main(void) { return 0; }\n")
        // The processor is found for a folder with a meson.build; a source file inside it gets
        // none.
        val processor = ProjectOpenProcessor.getImportProvider(vf(app))
        assertTrue(processor is MesonProjectOpenProcessor)
        assertNull(ProjectOpenProcessor.getImportProvider(vf(folder.resolve("app/main.c"))))

        @Suppress("DEPRECATION")
        val appProject = runBlocking { processor!!.openProjectAsync(vf(app), null, false) }!!.also { opened.add(it) }
        assertEquals(app.toString(), appProject.basePath)
        assertEquals(listOf(app.toString()), appProject.linkedPaths())
        // The link is imported at once: app's one C target gives one configuration.
        assertEquals(1, OCWorkspace.getInstance(appProject).getConfigurations("Meson").size, "the linked project is loaded")
        // Opening records a usage event with the system name Meson.
        assertTrue("Usage event cidr.external.project.created: system=Meson" in StandInHost.events)

        @Suppress("DEPRECATION")
        val again = runBlocking { processor!!.openProjectAsync(vf(app.resolve("meson.build")), null, false) }
        assertSame(appProject, again)
    }

    @Test
    fun theStatusFixesLoadTheMesonBuildOfTheProjectOrAChosenFolderWithOne() {
        // The project folder itself holds a meson.build, which the plain load fix links.
        folder.resolve("meson.build").writeText("project('root')")
        val other = mesonProject("other")
        val noBuildFile = folder.resolve("docs").createDirectories()
        val provider = ExternalProjectStatusAndFixesProviderBase.EP_NAME.extensionList.single()
        // The two fixes in order: load the project folder, then choose a folder and load it.
        val (load, selectAndLoad) = provider.getFixes(project)
        // A data context that answers only PROJECT, enough for both fixes.
        val event = AnActionEvent(DataContext { if (it == CommonDataKeys.PROJECT.name) project else null }, load.templatePresentation, "ProjectStatus")

        load.actionPerformed(event)
        assertEquals(listOf(folder.toString()), project.linkedPaths())

        // The chosen folder has no meson.build, so nothing is linked, as the final check shows.
        FileChooser.testHook = { _, _ -> vf(noBuildFile) }
        selectAndLoad.actionPerformed(event)
        // The chooser starts at the project folder; this time it returns a folder that has a
        // meson.build.
        FileChooser.testHook = { _, toSelect -> assertEquals(vf(folder), toSelect); vf(other) }
        selectAndLoad.actionPerformed(event)
        assertEquals(listOf(folder.toString(), other.toString()), project.linkedPaths())
    }
}
