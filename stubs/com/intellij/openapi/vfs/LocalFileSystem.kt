// Stand-in for the IDE platform (host): the local file system of the VFS, and conversions between
// virtual files and plain ones.
package com.intellij.openapi.vfs

import java.io.File
import java.nio.file.Path

class LocalFileSystem private constructor() {
    fun findFileByPath(path: String): VirtualFile? = VirtualFileManager.getInstance().findFileByNioPath(Path.of(path))

    fun refreshAndFindFileByNioFile(path: Path): VirtualFile? = VirtualFileManager.getInstance().findFileByNioPath(path)?.also { VfsUtil.markDirtyAndRefresh(false, false, false, it) }

    /** Reads the files and what is known below them again from disk. */
    fun refreshNioFiles(files: Collection<Path>) {
        files.mapNotNull { VirtualFileManager.getInstance().findFileByNioPath(it) }.forEach { VfsUtil.markDirtyAndRefresh(false, true, true, it) }
    }

    /** The file at [path], or null when nothing is there. */
    fun findFileByNioFile(path: Path): VirtualFile? = VirtualFileManager.getInstance().findFileByNioPath(path)

    private val watched = java.util.concurrent.CopyOnWriteArrayList<WatchRequest>()

    /** A root the file watcher keeps an eye on: changes below it are refreshed into the VFS. */
    class WatchRequest internal constructor(val rootPath: String, val isToWatchRecursively: Boolean)

    fun addRootToWatch(rootPath: String, watchRecursively: Boolean): WatchRequest? =
        WatchRequest(rootPath, watchRecursively).also { watched.add(it); VfsChanges.startWatcher() }

    fun removeWatchedRoot(request: WatchRequest) {
        watched.remove(request)
    }

    internal fun watchedRoots(): List<WatchRequest> = watched.toList()

    companion object {
        const val PROTOCOL = "file"
        private val instance = LocalFileSystem()

        @JvmStatic
        fun getInstance() = instance
    }
}

object VfsUtilCore {
    @JvmStatic
    fun virtualToIoFile(file: VirtualFile): File = file.toNioPath().toFile()

    @JvmStatic
    fun visitChildrenRecursively(file: VirtualFile, visitor: VirtualFileVisitor<*>) = visitRecursively(file, visitor)
}
