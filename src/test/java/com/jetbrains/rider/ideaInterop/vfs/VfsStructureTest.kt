/*
 * Checks the VFS watch-path tree and the VFS iterator against the host fixture. The first two
 * tests set and clear watch roots on a VfsWatchPathTree and read results only through snapshots. A
 * snapshot must keep the paths it held when it was taken, even after the tree changes, and lookups
 * must treat slash, backslash and drive-letter forms alike. The last test builds a small project
 * folder on disk and walks it with VfsIterator. It then polls the project's VfsStateService until
 * its start-up warm queue reports done.
 */
package com.jetbrains.rider.ideaInterop.vfs

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.jetbrains.rider.HostFixture
import com.jetbrains.rider.ideaInterop.vfs.structure.findRecursiveToRoot
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.File
import java.nio.file.Files

class VfsStructureTest : HostFixture() {
    @Test
    fun `the path tree adds, finds, snapshots and prunes Unix and Windows-style paths`() {
        val tree = VfsWatchPathTree()
        tree.setWatchRoot(File("/a/b"), VfsWatchRootType.Recursive)
        tree.setWatchRoot(File("C:\\w\\x"), VfsWatchRootType.Flat)
        val before = tree.snapshot()
        // Nothing is registered at /a/b/c/d itself, so the lookup resolves to the Recursive entry
        // of /a/b above it; the predicate passes over entries typed None.
        assertEquals(VfsWatchRootType.Recursive, before.tree.findRecursiveToRoot(File("/a/b/c/d")) { e, _ -> e.type != VfsWatchRootType.None }?.first?.type)
        // The root is registered as C:\w\x but looked up as C:/w/x, so the tree must map both
        // separators to the same entry.
        assertEquals(VfsWatchRootType.Flat, before.tree[File("C:/w/x")]?.type)
        // The dump names each node by its last segment, followed by its type in brackets.
        assertTrue(tree.dump().contains("x [Flat]"))

        // Setting a root to None clears it rather than storing a None entry, as the pruning checks
        // below require.
        tree.setWatchRoot(File("/a/b"), VfsWatchRootType.None)
        // The id is read from the older snapshot, because the current tree no longer holds /a/b.
        val id = before.tree[File("/a/b")]!!.id
        val after = tree.snapshot()
        assertNull(after.tree[File("/a")], "the emptied branch is pruned")
        assertNull(after.tree.getNameById(id), "a removed id keeps no name")
        assertNotNull(before.tree[File("/a/b")], "an older snapshot keeps its paths")
    }

    @Test
    fun `a drive root given as C backslash is removed with its entry`() {
        val tree = VfsWatchPathTree()
        // The drive root is written with a trailing backslash but looked up below as plain C:, so
        // both forms must reach the same node.
        tree.setWatchRoot(File("C:\\"), VfsWatchRootType.Recursive)
        tree.setWatchRoot(File("C:\\"), VfsWatchRootType.None)
        assertNull(tree.snapshot().tree[File("C:")])
        // The rendering of an empty tree is just its root label, so this proves that no drive node
        // is left behind.
        assertEquals("<root>", tree.snapshot().toTreeString())
    }

    @Test
    fun `the iterator does not enter excluded folders, and the warm-up sets the start-up flag`() {
        Files.createDirectories(folder.resolve("App/bin/Debug"))
        Files.writeString(folder.resolve("App/App.csproj"), "<Project/>")
        // This file sits under bin, so the walk must not reach it, and Debug must not be reached
        // either.
        Files.writeString(folder.resolve("App/bin/Debug/App.dll"), "")
        Files.writeString(folder.resolve("App/Program.cs"), "")
        val visited = mutableListOf<String>()
        val app = VirtualFileManager.getInstance().findFileByNioPath(folder.resolve("App"))!!
        // The visitor returns true on every call so the walk goes on, and it records only names.
        VfsIterator.create(project)!!.visitFileOrDirectoryRecursively(app) { f: VirtualFile -> visited.add(f.name); true }
        // bin is visited itself but its contents are not, so excluding a folder stops the descent
        // below it.
        assertEquals(setOf("App", "App.csproj", "Program.cs", "bin"), visited.toSet())

        // Polls every 10 ms for at most 10 seconds, because the warm-up runs on another thread.
        com.jetbrains.rider.projectView.waitUntil { project.service<VfsStateService>().vfsWarmQueueStartupDone.value }
    }

    /**
     * Fails with a NullPointerException if the service is not registered for the project.
     */
    private inline fun <reified T : Any> com.intellij.openapi.project.Project.service(): T = getService(T::class.java)!!
}
