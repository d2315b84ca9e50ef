package com.jetbrains.rider.ideaInterop.vfs

import com.intellij.openapi.vfs.LocalFileSystem
import com.jetbrains.rider.model.RdWatchRootInfo
import java.io.File

/**
 * Holds the changes of the backend's watch roots until [update] hands them to the file system's
 * watcher: each root the filter lets through is watched, recursively or flat, until it is removed.
 */
class VfsWatchRootManager(private val fileSystem: LocalFileSystem, private val filter: VfsWatchRootFilter) {
    /** A root and how it is watched. */
    data class QueueFileItem(val file: File, val isRecursive: Boolean) {
        companion object {
            fun create(file: File, info: RdWatchRootInfo?): QueueFileItem? = info?.let { QueueFileItem(file, it.isRecursive) }
        }
    }

    /** One change of a root: what it was before (null when added) and what it is now (null when removed). */
    data class QueueItem(val file: File, val old: QueueFileItem?, val new: QueueFileItem?)

    private val queue = ArrayList<QueueItem>()
    private val requests = LinkedHashMap<QueueFileItem, LocalFileSystem.WatchRequest>()

    fun register(item: QueueItem) {
        synchronized(queue) { queue.add(item) }
    }

    fun update() {
        val items = synchronized(queue) { queue.toList().also { queue.clear() } }
        for (item in items) {
            item.old?.let { old -> requests.remove(old)?.let { fileSystem.removeWatchedRoot(it) } }
            val new = item.new ?: continue
            if (!filter.shouldWatch(new.file) || new in requests) continue
            fileSystem.addRootToWatch(new.file.path, new.isRecursive)?.let { requests[new] = it }
        }
    }

    fun cleanup() {
        requests.values.forEach { fileSystem.removeWatchedRoot(it) }
        requests.clear()
        synchronized(queue) { queue.clear() }
    }

    fun dump(): String = buildString {
        for (item in requests.keys) appendLine("${item.file.path} [${if (item.isRecursive) "Recursive" else "Flat"}]")
        synchronized(queue) { if (queue.isNotEmpty()) appendLine("${queue.size} pending") }
    }
}
