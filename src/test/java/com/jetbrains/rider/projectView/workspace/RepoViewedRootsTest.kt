/*
 * Drives the project extension functions for repo-viewed roots against a live workspace model,
 * then checks that such roots survive closing and reopening a project through
 * RepoViewedRootPersistentComponent. The file and dir helpers create real paths on disk and return
 * their VirtualFile, so every root and file handed to the functions exists in the local file
 * system.
 */
package com.jetbrains.rider.projectView.workspace

import com.intellij.ide.plugins.StandInHost
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.backend.workspace.workspaceModel
import com.jetbrains.rider.HostFixture
import com.jetbrains.rider.projectView.waitUntil
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class RepoViewedRootsTest : HostFixture() {
    /**
     * Creates the parent directories, and the file only if it is missing, so asking again for an
     * existing path does not fail.
     */
    private fun file(root: Path, path: String): VirtualFile {
        val file = root.resolve(path)
        Files.createDirectories(file.parent)
        if (!Files.exists(file)) Files.createFile(file)
        return LocalFileSystem.getInstance().findFileByNioFile(file)!!
    }

    private fun dir(root: Path, path: String): VirtualFile = LocalFileSystem.getInstance().findFileByNioFile(Files.createDirectories(root.resolve(path)))!!

    @Test
    fun rootsAreEnsuredFoundAndAskedAbout() = runBlocking {
        val root = dir(folder, "web/foo")
        val packageJson = file(folder, "web/foo/package.json")
        val inside = file(folder, "web/foo/src/a.js")
        // foobar shares the text prefix foo but is a sibling folder, so it must not count as
        // inside the root.
        val beside = file(folder, "web/foobar/b.js")
        // Both file URLs are made known to the workspace's URL manager before the checks ask about
        // them.
        listOf(inside, beside).forEach { project.workspaceModel.virtualFileUrlManager.getOrCreateFromUrl(it.url) }

        project.ensureIndexedRepoViewedPackageJsonRootInWorkspace(root, packageJson)
        val entity = project.tryGetRepoViewedEntityWithDir(root)!!
        assertEquals(packageJson.url, entity.projectFileUrl.url)
        assertTrue(entity.shouldIndex)
        assertTrue(project.isFileRepoViewedAndIndexed(inside))
        assertTrue(project.isFileRepoViewed(root))
        assertFalse(project.isFileRepoViewed(beside))

        // Asking for a non-indexed root where one already exists is expected to keep the single
        // entity and its package.json URL and only turn indexing off, so files stay viewed but no
        // longer viewed-and-indexed.
        project.ensureNonIndexedRepoViewedRootInWorkspace(root, file(folder, "web/foo/other.json"))
        assertEquals(listOf(packageJson.url), project.workspaceModel.currentSnapshot.entities(RepoViewedProjectEntity::class.java).map { it.projectFileUrl.url }.toList())
        assertFalse(project.isFileRepoViewedAndIndexed(inside))
        assertTrue(project.isFileRepoViewed(inside))
    }

    @Test
    fun rootsAreKeptAcrossRestartsAndAStoredRootOfAnUnknownKindIsDropped(@TempDir other: Path) {
        val first = StandInHost.openProject(other)
        val root = dir(other, "client")
        runBlocking { first.ensureIndexedRepoViewedPackageJsonRootInWorkspace(root, file(other, "client/package.json")) }
        val component = RepoViewedRootPersistentComponent.getInstance(first)
        // Saving happens asynchronously, so the test waits until the component holds the one root
        // before giving it more state.
        waitUntil { component.state.roots.size == 1 }
        // A stored root whose kind names no known kind; after reopening only the real root should
        // come back.
        val unknownKind = RepoViewedRootPersistentComponent.Root("file:///elsewhere", "file:///elsewhere/package.json", "NO_SUCH_KIND", true)
        component.loadState(RepoViewedRootPersistentComponent.State(listOf(unknownKind) + component.state.roots))
        StandInHost.closeProject(first)

        // Reopening the same folder is expected to rebuild the entities from the saved roots,
        // shouldIndex included.
        val second = StandInHost.openProject(other)
        val entities = second.workspaceModel.currentSnapshot.entities(RepoViewedProjectEntity::class.java).toList()
        assertEquals(listOf(root.url), entities.map { it.directoryRootUrl.url })
        assertTrue(entities.single().shouldIndex)
        StandInHost.closeProject(second)
    }
}
