/*
 * Checks that file system changes reach the backend as delta strings: Created, Changed or Deleted
 * followed by the real path. Every check goes through deltasAfter. It clears the backend's deltas,
 * applies a change, forces a synchronous VFS refresh, flushes the listener's pending events and
 * the event thread, and returns what was collected. Each test first waits for the VFS warm-up and
 * a backend sync. The tests then cover a recursive root, changes made with an ignore requestor, a
 * flat root added at run time, and a requested file outside every root.
 */
package com.jetbrains.rider.ideaInterop.vfs

import com.intellij.ide.plugins.StandInHost
import com.intellij.openapi.components.service
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.util.application
import com.jetbrains.rider.HostFixture
import com.jetbrains.rider.projectView.waitUntil
import com.jetbrains.rider.vfs.VfsIgnoreChangesRequester
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.nio.file.Files
import javax.swing.SwingUtilities

/** The backend stand-in asks for the project folder to be watched; changes there reach it as deltas. */
class VfsListenerTest : HostFixture() {
    private val backend get() = StandInHost.backend(project).fileSystem
    /**
     * Deltas are compared against real paths, so any symbolic link in the folder's path is
     * resolved first.
     */
    private val root get() = folder.toRealPath()

    private fun awaitStartup() {
        // Startup counts as done once the warm queue has finished and the backend has synced at
        // least once. By then the project folder must be a recursive watch root.
        waitUntil { project.service<VfsStateService>().vfsWarmQueueStartupDone.value && backend.syncsReady > 0 }
        assertTrue(VfsWatchRootHost.getInstance(project).dump().contains("$root [Recursive]"))
    }

    private fun deltasAfter(change: () -> Unit): List<String> {
        // Clearing under the list's lock drops deltas from earlier steps, so the result holds only
        // those caused by change.
        synchronized(backend.deltas) { backend.deltas.clear() }
        change()
        // The synchronous refresh makes the VFS see the disk change before any events are flushed.
        VirtualFileManager.getInstance().syncRefresh()
        // The order is needed: refresh, then the listener's flush, then the event thread. This way
        // every delta is delivered before the list is read.
        runBlocking { VfsListener.getInstance(project).flushPendingEvents() }
        flushEventThread()
        return synchronized(backend.deltas) { backend.deltas.toList() }
    }

    @Test
    fun `files made, changed, renamed and deleted under the watch root reach the backend`() {
        Files.createDirectories(folder.resolve("src"))
        awaitStartup()
        // An empty change drains any delta for src left over from startup.
        deltasAfter {} // src may have been made after the warm-up listed the folder
        val file = root.resolve("src/a.txt")
        assertEquals(listOf("Created $file"), deltasAfter { Files.writeString(file, "a") })
        assertEquals(listOf("Changed $file"), deltasAfter { Files.writeString(file, "changed contents") })
        val renamed = root.resolve("src/b.txt")
        // A move on disk is reported as a delete of the old path plus a create of the new one. The
        // two are compared as a set.
        assertEquals(setOf("Deleted $file", "Created $renamed"), deltasAfter { Files.move(file, renamed) }.toSet())
        assertEquals(listOf("Deleted $renamed"), deltasAfter { Files.delete(renamed) })
        // A folder deleted with what is in it: each path the VFS knew goes.
        Files.createDirectories(root.resolve("src/sub"))
        // Lets the VFS learn about sub and c.txt first, so the later delete reports them.
        deltasAfter { Files.writeString(root.resolve("src/sub/c.txt"), "c") }
        // Deleting src reports src and each known path below it.
        assertEquals(setOf("Deleted ${root.resolve("src")}", "Deleted ${root.resolve("src/sub")}", "Deleted ${root.resolve("src/sub/c.txt")}"),
            deltasAfter { root.resolve("src").toFile().deleteRecursively() }.toSet())
    }

    @Test
    fun `changes made with the ignore requestor are not reported, others are`() {
        awaitStartup()
        val dir = VirtualFileManager.getInstance().findFileByNioPath(root)!!
        val ignore = object : VfsIgnoreChangesRequester {}
        // VFS writes run in a write action on the event thread, and invokeAndWait waits for them
        // to finish.
        val write = { block: () -> Unit -> SwingUtilities.invokeAndWait { application.runWriteAction(block) } }
        // A change whose requestor is a VfsIgnoreChangesRequester produces no delta, while the
        // same call with another requestor does.
        assertEquals(emptyList<String>(), deltasAfter { write { dir.createChildData(ignore, "quiet.txt") } })
        assertEquals(listOf("Created ${root.resolve("loud.txt")}"), deltasAfter { write { dir.createChildData(this, "loud.txt") } })
        val loud = dir.findChild("loud.txt")!!
        // A VFS rename is reported as a list: the delete of the old name, then the create of the
        // new one.
        assertEquals(listOf("Deleted ${root.resolve("loud.txt")}", "Created ${root.resolve("louder.txt")}"), deltasAfter { write { loud.rename(this, "louder.txt") } })
        // A folder renamed: each path under its old name goes, each under the new one comes.
        deltasAfter { Files.createDirectories(root.resolve("sub")); Files.writeString(root.resolve("sub/c.txt"), "c") }
        val sub = dir.findChild("sub")!!
        // Renaming a folder deletes the old paths and creates the new ones, for the folder and for
        // each child.
        assertEquals(setOf("Deleted ${root.resolve("sub")}", "Deleted ${root.resolve("sub/c.txt")}", "Created ${root.resolve("sub2")}", "Created ${root.resolve("sub2/c.txt")}"),
            deltasAfter { write { sub.rename(this, "sub2") } }.toSet())
    }

    @Test
    fun `a flat root reports its direct children only, and a requested file is reported outside the roots`() {
        // A folder outside the project, stored as its real path so it matches the deltas.
        val outside = Files.createTempDirectory("vfs-outside").toRealPath()
        try {
            Files.createDirectories(outside.resolve("deep"))
            awaitStartup()
            val listener = VfsListener.getInstance(project)
            // The backend asks for a flat watch of the outside folder. The test then polls until
            // the host lists it as [Flat].
            SwingUtilities.invokeAndWait { backend.watch(outside.toFile(), recursive = false) }
            waitUntil { VfsWatchRootHost.getInstance(project).dump().contains("$outside [Flat]") }
            // Loading the children of each child makes the VFS know deep and its contents, so
            // deep/inner.txt is not left out merely because it was never loaded.
            VirtualFileManager.getInstance().findFileByNioPath(outside)!!.children.forEach { it.children }
            assertTrue(listener.dump().contains("[Flat]"))
            // Only top.txt, a direct child, is reported. deep/inner.txt lies below a subfolder of
            // the flat root.
            assertEquals(listOf("Created ${outside.resolve("top.txt")}"), deltasAfter {
                Files.writeString(outside.resolve("top.txt"), "t")
                Files.writeString(outside.resolve("deep/inner.txt"), "i")
            })
            // A file asked for is reported when its refresh finds it changed, though no root watches it.
            val inner = VirtualFileManager.getInstance().findFileByNioPath(outside.resolve("deep/inner.txt"))!!
            // A refresh request for inner.txt lets its change be reported even though no root
            // watches deep.
            listener.startRefreshRequest(outside.resolve("deep/inner.txt").toFile())
            assertEquals(listOf("Changed ${outside.resolve("deep/inner.txt")}"), deltasAfter {
                Files.writeString(outside.resolve("deep/inner.txt"), "changed")
                VfsUtil.markDirtyAndRefresh(false, false, false, inner)
            })
            // Ends the request, then drops the flat root. After that, a new direct child gives no
            // delta.
            listener.finishRefreshRequest(outside.resolve("deep/inner.txt").toFile())
            SwingUtilities.invokeAndWait { backend.unwatch(outside.toFile()) }
            assertEquals(emptyList<String>(), deltasAfter { Files.writeString(outside.resolve("top2.txt"), "t") })
        } finally {
            // Removes the outside folder even when a check fails, since it lies outside the test
            // folder.
            outside.toFile().deleteRecursively()
        }
    }
}
