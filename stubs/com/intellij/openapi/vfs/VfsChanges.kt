// Stand-in for the IDE platform (host): how the VFS changes. A refresh compares what the VFS knows of
// a root (the children it listed, the stamps it read) with the disk, and a change made through the
// VFS is done on disk; either way the listeners get the events: async listeners prepare before the
// change is applied and finish after it, under write access on the event thread. A file watcher polls
// the watched roots and refreshes them.
package com.intellij.openapi.vfs

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.WriteAccess
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.newvfs.events.VFileContentChangeEvent
import com.intellij.openapi.vfs.newvfs.events.VFileCreateEvent
import com.intellij.openapi.vfs.newvfs.events.VFileDeleteEvent
import com.intellij.openapi.vfs.newvfs.events.VFileEvent
import com.intellij.openapi.vfs.newvfs.events.VFilePropertyChangeEvent
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.SwingUtilities

internal object VfsChanges {
    val asyncListeners = CopyOnWriteArrayList<AsyncFileListener>()
    val managerListeners = CopyOnWriteArrayList<VirtualFileManagerListener>()

    /** How often the file watcher looks at the watched roots, in ms. */
    private val pollMillis = System.getProperty("vfs.watcher.poll.ms", "300").toLong()
    private var watcher: Thread? = null

    fun <L> addListener(list: MutableList<L>, listener: L, parentDisposable: Disposable) {
        list.add(listener)
        Disposer.register(parentDisposable) { list.remove(listener) }
    }

    @Synchronized
    fun startWatcher() {
        if (watcher != null) return
        watcher = Thread({
            // An interrupt (the process ending) stops the watcher.
            while (!Thread.interrupted()) {
                try { Thread.sleep(pollMillis) } catch (_: InterruptedException) { break }
                val roots = LocalFileSystem.getInstance().watchedRoots()
                if (roots.isNotEmpty()) refresh(roots, asynchronous = true)
            }
        }, "File watcher").apply { isDaemon = true; start() }
    }

    /** On the event thread: at once there, else after the caller waits for it (or, [asynchronous], later). */
    private fun onEventThread(asynchronous: Boolean, block: () -> Unit) = when {
        SwingUtilities.isEventDispatchThread() -> block()
        asynchronous -> SwingUtilities.invokeLater(block)
        else -> SwingUtilities.invokeAndWait(block)
    }

    fun refresh(roots: List<LocalFileSystem.WatchRequest>, asynchronous: Boolean) = onEventThread(asynchronous) {
        val events = ArrayList<VFileEvent>()
        for (root in roots) {
            val file = VirtualFileManager.getInstance().findFileByNioPath(Path.of(root.rootPath)) as? LocalVirtualFile ?: continue
            scan(file, root.isToWatchRecursively, events)
        }
        managerListeners.forEach { it.beforeRefreshStart(asynchronous) }
        try {
            if (events.isNotEmpty()) dispatch(events) {}
        } finally {
            managerListeners.forEach { it.afterRefreshFinish(asynchronous) }
        }
    }

    /** The changes below [file] since the VFS last looked: only children it listed before are compared. */
    private fun scan(file: LocalVirtualFile, recursive: Boolean, events: MutableList<VFileEvent>) {
        if (!file.isDirectory) {
            if (file.isValid && file.readStamp() != file.knownStamp) events.add(VFileContentChangeEvent(null, file, true))
            return
        }
        val known = file.knownChildren ?: return
        val onDisk = Files.list(file.toNioPath()).use { s -> s.map { it.fileName.toString() }.sorted().toList() }
        val knownNames = known.map { it.name }.toSet()
        for (child in known) {
            if (child.name !in onDisk) events.add(VFileDeleteEvent(null, child, true))
            else if (child is LocalVirtualFile && (recursive || !child.isDirectory)) scan(child, recursive, events)
        }
        for (name in onDisk - knownNames) {
            events.add(VFileCreateEvent(null, file, name, Files.isDirectory(file.toNioPath().resolve(name)), true))
        }
    }

    /** Tells the listeners of [events], makes the change with [apply], and brings the VFS up to date. */
    private fun dispatch(events: List<VFileEvent>, apply: () -> Unit) {
        val appliers = asyncListeners.mapNotNull { it.prepareChange(events.toMutableList()) }
        WriteAccess.run {
            appliers.forEach { it.beforeVfsChange() }
            apply()
            for (event in events) update(event)
            appliers.forEach { it.afterVfsChange() }
        }
    }

    private fun update(event: VFileEvent) {
        when (event) {
            is VFileCreateEvent -> (event.parent as? LocalVirtualFile)?.let { it.knownChildren = null; it.children }
            is VFileDeleteEvent -> {
                (event.file.parent as? LocalVirtualFile)?.let { it.knownChildren = it.knownChildren?.filter { c -> c != event.file } }
                VirtualFileManager.getInstance().forget(event.file.toNioPath())
            }
            is VFileContentChangeEvent -> (event.file as? LocalVirtualFile)?.let { it.knownStamp = it.readStamp(); it.refresh() }
            is VFilePropertyChangeEvent -> (event.file.parent as? LocalVirtualFile)?.let { it.knownChildren = null; it.children }
        }
    }

    fun createChild(requestor: Any?, parent: LocalVirtualFile, name: String): VirtualFile {
        dispatch(listOf(VFileCreateEvent(requestor, parent, name, false, false))) { Files.createFile(parent.toNioPath().resolve(name)) }
        return parent.findChild(name)!!
    }

    fun rename(requestor: Any?, file: LocalVirtualFile, newName: String) {
        dispatch(listOf(VFilePropertyChangeEvent(requestor, file, VirtualFile.PROP_NAME, file.name, newName))) {
            Files.move(file.toNioPath(), file.toNioPath().resolveSibling(newName))
            VirtualFileManager.getInstance().forget(file.toNioPath())
        }
    }

    fun delete(requestor: Any?, file: LocalVirtualFile) {
        dispatch(listOf(VFileDeleteEvent(requestor, file, false))) {
            file.toNioPath().toFile().deleteRecursively()
        }
    }
}
